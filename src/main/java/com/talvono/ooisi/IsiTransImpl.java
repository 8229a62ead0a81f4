/*
 * Base for transactions. It holds the owning service, the transaction type, the network address
 * and a result description that starts empty, and fetches the Isi singleton when built. Subclasses
 * supply the action and its text.
 */
package com.talvono.ooisi;

import com.talvono.isi.IntPointer;

public abstract class IsiTransImpl implements IsiTrans {
    protected IntPointer isiId = new IntPointer();
    private final int type;
    protected final String networkAddress;
    protected final IsiService service;
    protected final Isi isi;

    protected String resultDescription;
    
    public IsiTransImpl(IsiService isiService, int type, String networkAddress) {
        this.service = isiService;
        this.type = type;
        this.networkAddress = networkAddress;
        this.isi = Isi.getInstance();
        
        resultDescription = "";
    }

    public IsiService getIsiService() {
        return service;
    }

    public int getType() {
        return type;
    }

    public String getNetworkAddress() {
        return networkAddress;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public abstract String getActionDesc();
    
    
    public abstract int getAction();

    /**
     * Reads the id while holding the lock of the isiId object.
     */
    public int getTransId() {
        synchronized (isiId) {
            return isiId.get();
        }
    }
    
}
