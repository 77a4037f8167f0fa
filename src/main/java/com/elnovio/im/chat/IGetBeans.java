/*
 * Contract for storing a SlothGet in the database, alone or with a second SlothGet.
 */
package com.elnovio.im.chat;

import com.elnovio.im.exception.DatabaseException;

public interface IGetBeans
{
    public void InsertToDb(SlothGet chatGet) throws DatabaseException;

    public void InsertToDb(SlothGet chatGet, SlothGet chatGetMsgId) throws DatabaseException;
}
