/*
 * Value key built from an API descriptor, its options and an account name. equals and hashCode
 * both cover exactly these three fields, so equal keys hash alike and can index maps.
 */
package app.lifecycle;

import app.api.ApiDescriptor;
import app.common.ObjectUtils;

public final class ApiKey {
    private final ApiDescriptor client;
    private final ApiDescriptor.Options option;
    private final String accountName;
    private final int hash;

    private ApiKey(ApiDescriptor client, ApiDescriptor.Options option, String accountName) {
        this.client = client;
        this.option = option;
        this.accountName = accountName;
        // The hash is computed once here and stays valid because all three fields are final.
        this.hash = ObjectUtils.hash(this.client, this.option, this.accountName);
    }

    public static ApiKey create(ApiDescriptor client, ApiDescriptor.Options option, String accountName) {
        return new ApiKey(client, option, accountName);
    }

    /**
     * Delegates to the descriptor, so it throws NullPointerException when the key was created with
     * a null client.
     */
    public final String getName() {
        return this.client.getName();
    }

    @Override
    public final boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (object instanceof ApiKey) {
            ApiKey other = (ApiKey)object;
            return ObjectUtils.equal(this.client, other.client) && ObjectUtils.equal(this.option, other.option) && ObjectUtils.equal(this.accountName, other.accountName);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
