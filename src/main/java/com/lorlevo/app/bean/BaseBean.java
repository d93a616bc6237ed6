package com.lorlevo.app.bean;

import java.io.Serializable;

/** Common base of the list beans; it makes them Serializable so they travel in Intents and Bundles. */
public class BaseBean implements Serializable {
}
