/*
 * Binds a CatalogCacheDao_Impl instance and a list so that one of ten bulk calls can run later on
 * the SQLiteConnection supplied to invoke(). Unlike the parameterless query holders, each branch
 * passes the DAO itself as its first argument, followed by the list. The kind set at construction
 * decides which static method receives them.
 */
package com.dorvivik.core.network.cache;

import androidx.sqlite.SQLiteConnection;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class CatalogListQuery implements Function1 {
    // Selects which insert invoke() runs.
    public final int kind;
    public final CatalogCacheDao_Impl dao;
    /**
     * A raw List whose element types are not checked here, so its contents must match what the
     * selected method expects.
     */
    public final List items;

    /**
     * list1 goes to items and i to kind; any kind outside 0 to 8 runs
     * insertVodCategories$lambda$2.
     */
    public CatalogListQuery(CatalogCacheDao_Impl catalogCacheDao_Impl, List list1, int i) {
        this.kind = i;
        this.dao = catalogCacheDao_Impl;
        this.items = list1;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 3 reach two different methods, insertEpgBulk$lambda$2 and
                // insertEpgBulk$lambda$3, so swapping those kind values changes which one runs.
                return CatalogCacheDao_Impl.insertEpgBulk$lambda$2(this.dao, this.items, ((SQLiteConnection) p0));
            case 1:
                return CatalogCacheDao_Impl.insertLiveStreamsRaw$lambda$2(this.dao, this.items, ((SQLiteConnection) p0));
            case 2:
                return CatalogCacheDao_Impl.insertSeriesListRaw$lambda$2(this.dao, this.items, ((SQLiteConnection) p0));
            case 3:
                return CatalogCacheDao_Impl.insertEpgBulk$lambda$3(this.dao, this.items, ((SQLiteConnection) p0));
            case 4:
                return CatalogCacheDao_Impl.insertVodListRaw$lambda$1(this.dao, this.items, ((SQLiteConnection) p0));
            case 5:
                return CatalogCacheDao_Impl.insertVodBulkRaw$lambda$2(this.dao, this.items, ((SQLiteConnection) p0));
            case 6:
                return CatalogCacheDao_Impl.insertSeriesBulkRaw$lambda$2(this.dao, this.items, ((SQLiteConnection) p0));
            case 7:
                return CatalogCacheDao_Impl.insertSeriesCategories$lambda$2(this.dao, this.items, ((SQLiteConnection) p0));
            case 8:
                return CatalogCacheDao_Impl.insertLiveCategories$lambda$2(this.dao, this.items, ((SQLiteConnection) p0));
            default:
                return CatalogCacheDao_Impl.insertVodCategories$lambda$2(this.dao, this.items, ((SQLiteConnection) p0));
        }
    }
}
