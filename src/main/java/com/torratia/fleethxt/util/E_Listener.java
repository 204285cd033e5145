/*
 * Callback interface that receives E_Event instances through demoEvent.
 */
package com.torratia.fleethxt.util;

import java.util.EventListener;

public interface E_Listener extends EventListener {
 void demoEvent(E_Event e);
}
