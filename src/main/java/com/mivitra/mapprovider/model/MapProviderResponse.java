package com.mivitra.mapprovider.model;

import java.io.Serializable;

/**
 * Base of the map replies: "OK" or the service's other status.
 */
public class MapProviderResponse implements Serializable {
    public String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
