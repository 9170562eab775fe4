/*
 * A second Gson type token for List<Book>, built around a QUPService reference like its sibling.
 */
package com.mivitra.taxi.client.core.service;

import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.client.core.model.book.Book;

import java.util.List;

public class QUPService$2 extends TypeToken<List<Book>> {
  public final QUPService service;

  public QUPService$2(QUPService service){
    this.service = service;
  }
}
