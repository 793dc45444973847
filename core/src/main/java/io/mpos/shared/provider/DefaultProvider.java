package io.mpos.shared.provider;

/**
 * The payment provider a transaction is processed for; its resources tell what it requires of each accessory.
 */
public class DefaultProvider {

    private final ResourceHandler mResourceHandler;

    public DefaultProvider(ResourceHandler resourceHandler) {
        mResourceHandler = resourceHandler;
    }

    public ResourceHandler getResourceHandler() {
        return mResourceHandler;
    }
}
