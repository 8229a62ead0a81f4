/*
 * Declares six void lifecycle methods, each without arguments.
 */
package com.talvono.csi.service.vhw;

public interface IVhwCallback {
    void attach();
    void detach();
    void start();
    void stop();
    void restart();
    void destroy();
}
