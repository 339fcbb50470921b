/*
 * Declares an interface with no methods, which types can implement as a marker.
 */
package com.zalvono.maintenance;

public interface TestInterface {
}
