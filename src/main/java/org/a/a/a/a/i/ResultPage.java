/*
 * A readable result page that exposes a count, a list of column items and a header RecordId.
 */
package org.a.a.a.a.i;

import java.util.List;

import org.a.a.a.a.Column;
import org.a.a.a.a.Readable;
import org.a.a.a.a.RecordId;

public interface ResultPage extends Readable {
    int getCount();

    List<Column> getItems();

    RecordId getHeader();
}
