package com.galrero.commutils.platModule;

/**
 * Holder that PbPlatMainController.queryModule fills with a module instance.
 * Callers cast mModuleObj to the service they asked for (PbHQService, PbTradeRequestService, ...);
 * it stays null when no module of that name is running.
 */
public class PbModuleObject {
    /**
     * Written by queryModule. Check it for null before casting.
     */
    public Object mModuleObj;
}
