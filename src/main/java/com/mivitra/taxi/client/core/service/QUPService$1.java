/*
 * Gson type token that captures List<Book> as a runtime generic type and also holds a QUPService.
 */
package com.mivitra.taxi.client.core.service;

import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.client.core.model.book.Book;

import java.util.List;

public class QUPService$1 extends TypeToken<List<Book>> {
  public final QUPService service;

  public QUPService$1(QUPService service){
    this.service = service;
  }
}
