/*
 * An empty Serializable type: a reply parsed into it keeps no data.
 */
package com.mivitra.taxi.client.core.model.response;

import java.io.Serializable;

public class DeleteInboxResponse implements Serializable {

}
