/*
 * Caches BaseUser entries by id for the whole process. On a miss it loads a contact from the IM
 * database when chatType is 0, or a troop when chatType is 1.
 */
package com.elnovio.im.chat;

import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Troop;

import java.util.Hashtable;

public class TroopBaseUserCache {

    private static Hashtable<Long, BaseUser> allContacts;

    static {
        allContacts = new Hashtable<Long, BaseUser>();
    }

    public static synchronized void clearBaseUserCache() {

        allContacts.clear();
    }


    /**
     * chatType: 0 单聊联系人，1 群
     */
    public static BaseUser getBaseUser(final long userId, int chatType) {
        // The cache is checked before chatType is considered, so contact and troop ids share one
        // key space. A miss in the database is not cached and is queried again on the next call.
        BaseUser cached = allContacts.get(userId);
        if (cached != null) {
            return cached;
        }

        if (chatType == 0) {
            Contact contact = ImDbOpera.getInstance().loadOneContact(userId);
            if (contact != null) {
                BaseUser user = contact.gainBaseUser();
                allContacts.put(userId, user);
                return user;
            }
        } else if (chatType == 1) {
            Troop troop = ImDbOpera.getInstance().loadOneTroop(userId);
            if (troop != null) {
                BaseUser user = troop.gainBaseUser();
                allContacts.put(userId, user);
                return user;
            }
        }

        return null;
    }
}
