package com.evrivo.reg.oald;

import com.evrivo.core.loadbase.BaseManager.Base;

final class DownloadSelectedBase extends Base {
    final DownloadSelectedActivity activity;
    public boolean selected = false;
    public long internalBytes;
    public long externalBytes;
    public long internalSdBytes;
    
    /**
     * Copies the descriptive fields of an existing base. The per-storage sizes start at zero and
     * selected starts false.
     */
    public DownloadSelectedBase(DownloadSelectedActivity activity, Base base) {
        this.activity = activity;
        this.name = base.name;
        this.label = base.label;
        this.size = base.size;
        this.path = base.path;
        this.extType = base.extType;
        this.baseType = base.baseType;
        this.extraName = base.extraName;
        this.bundled = base.bundled;
    }
}
