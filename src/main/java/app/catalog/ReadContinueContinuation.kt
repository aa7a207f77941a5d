package app.catalog
