package com.elnovio.data;

/**
 * The two users of a couple zone (api/crush/find_zone_info): side a and side b with their ids and
 * user types.
 */
public class MigrationZoneInfo {

    public static class UserA {
        private long id;
        private int ty_user_a;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getTy_user_a() {
            return ty_user_a;
        }

        public void setTy_user_a(int ty_user_a) {
            this.ty_user_a = ty_user_a;
        }
    }

    public static class UserB {
        private long id;
        private int ty_user_b;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getTy_user_b() {
            return ty_user_b;
        }

        public void setTy_user_b(int ty_user_b) {
            this.ty_user_b = ty_user_b;
        }
    }

    private UserA ua_info;
    private UserB ub_info;

    public UserA getUa_info() {
        return ua_info;
    }

    public void setUa_info(UserA ua_info) {
        this.ua_info = ua_info;
    }

    public UserB getUb_info() {
        return ub_info;
    }

    public void setUb_info(UserB ub_info) {
        this.ub_info = ub_info;
    }
}
