/*
 * Plugs prefetching into the module framework. The enabled flag is kept in PrefetchPreference, and
 * turning the module on or off starts or stops the shared PrefetchManager for the module's
 * context. The module contributes one feature and one database table.
 */
package com.melrelix.livesdk.commons.prefetch;

import com.melrelix.livesdk.commons.db.DbTable;
import com.melrelix.livesdk.commons.log.LogFactory;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.moduleframework.Feature;
import com.melrelix.livesdk.commons.moduleframework.AbstractModule;
import com.melrelix.livesdk.commons.prefetch.features.PrefetchFeature;
import com.melrelix.livesdk.commons.prefetch.table.PrefetchTable;

import java.util.ArrayList;
import java.util.List;

public class PrefetchModule extends AbstractModule {
    
    private final static Logger LOG = LogFactory.getLogger("Prefetch");
    
    private PrefetchPreference prefs;
    
    public PrefetchModule() {
        prefs = PrefetchPreference.getInstance();
    }
    
    @Override
    public boolean isEnabled() {
        return prefs.isPrefetchEnabled();
    }

    @Override
    public void init() {
        // Starts the same per-context manager instance that onEnabledChanged later stops or
        // restarts.
        PrefetchManager mgr = PrefetchManager.getInstance(getContext());
        mgr.start();
    }
    
    @Override
    protected void onEnabledChanged(boolean enabled) {
        LOG.debug("onEnabled( " + enabled + " )");
        // The new state is saved before the manager is started or stopped, so isEnabled reports it
        // from this point on.
        prefs.setPrefetchEnabled(enabled);

        PrefetchManager mgr = PrefetchManager.getInstance(getContext());
        if (enabled) {
            mgr.start();
        } else {
            mgr.stop();
        }
    }

    @Override
    public String getName() {
        return "Prefetch";
    }

    @Override
    public List<Feature> getFeatures() {
        List<Feature> result = new ArrayList<Feature>(1);
        PrefetchFeature pf = new PrefetchFeature();
        result.add(pf);
        return result;
    }

    @Override
    public List<DbTable> getTables() {
        // Each call returns a new list holding a new PrefetchTable.
        List<DbTable> tables = new ArrayList<DbTable>(1);
        tables.add(new PrefetchTable());
        return tables;
    }

}
