package com.dorvivik.core.network.cache

/*
 * The diary's tables in the @Database list. DiarioDelCatalogo.crearTablas creates them (migration
 * 17→18) and CatalogCacheDao reads them by SQL, so no code builds these rows.
 */

class DiarioApiRowEntity

class DiarioPasadaRowEntity

class DiarioHitRowEntity
