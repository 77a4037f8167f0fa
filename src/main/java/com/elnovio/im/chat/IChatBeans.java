/*
 * Contract for storing a single SlothMsg in the database; failures raise DatabaseException.
 */
package com.elnovio.im.chat;

import com.elnovio.im.exception.DatabaseException;
import com.elnovio.im.table.SlothMsg;

public interface IChatBeans
{
    /**
     * 将单个聊天信息存入数据库
     */
    public void InsertToDb(SlothMsg slothMsg) throws DatabaseException;
}
