/*
 * Holds a single key string, read through getKey.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class ConfigASAP implements Serializable {

    public String key;

    public String getKey() {
        return key;
    }
}
