/*
 * Stand-in for the NetBeans MIDP component Executable, which no registry serves:
 * only what the app calls.
 */
package org.netbeans.microedition.util;

public interface Executable {

    void execute() throws Exception;
}
