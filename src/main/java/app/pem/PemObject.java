/*
 * A PEM record holding a type label, a read-only header list and raw content bytes. It acts as its
 * own generator, so it can be passed straight to PemWriter.writeObject.
 */
package app.pem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongycastle.util.io.pem.PemGenerationException;

public class PemObject implements PemObjectGenerator{
    public static final List EMPTY_HEADERS = Collections.unmodifiableList(new ArrayList());
    public String type;
    public List headers;
    public byte[] content;

    public PemObject(String type, byte[] content) {
        this(type, EMPTY_HEADERS, content);
    }

    public PemObject(String type, List headers, byte[] content) {
        this.type = type;
        // Wraps the caller's list in a read-only view, so a null list throws NullPointerException
        // here and later changes to the caller's list still show through. The content array is
        // stored as is, not copied.
        this.headers = Collections.unmodifiableList(headers);
        this.content = content;
    }

    public String getType() {
        return this.type;
    }

    public List getHeaders() {
        return this.headers;
    }

    public byte[] getContent() {
        return this.content;
    }

    @Override
    public PemObject generate() throws PemGenerationException {
        return this;
    }
}
