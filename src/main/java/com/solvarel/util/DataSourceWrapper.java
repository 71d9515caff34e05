package com.solvarel.util;

/**
 * A source of database connections.
 */
public interface DataSourceWrapper {
}
