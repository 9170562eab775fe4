package com.mivitra.taxi.client.core.model;

import java.io.Serializable;

/**
 * An advertising banner of the fleet: its image and the link it opens.
 */
public class Banner implements Serializable {

    public String image;
    public String url;

    public String getImage() {
        return image;
    }
}
