package util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnovio.im.table.DaoMaster;

/**
 * Open helper of the chat database (GreenDaoManager): creates the tables of DaoMaster.
 */
public class AudioSpareG extends DaoMaster.OpenHelper {

    public AudioSpareG(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
