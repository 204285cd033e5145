/*
 * Event that carries a source plus an arbitrary payload object for E_Listener callbacks.
 */
package com.torratia.fleethxt.util;

import java.util.EventObject;

public class E_Event extends EventObject {
 
	private static final long serialVersionUID = 1L;
private Object object;
 private Object source;


/**
 * Reads the local field, so setSource changes the result while the base class keeps the
 * constructor value.
 */
@Override
public Object getSource() {
	return source;
}

public void setSource(Object source) {
	this.source = source;
}

public E_Event(Object source, Object object) {
	super(source);
	this.source = source;
	this.setObject(object);
}

public Object getObject() {
	return object;
}

public void setObject(Object object) {
	this.object = object;
}
}
