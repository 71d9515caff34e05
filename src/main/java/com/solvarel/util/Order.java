package com.solvarel.util;

/**
 * An order of a client.
 */
public interface Order {
}
