/*
 * Writes a PemObject as text, with writeObject driving the order: a BEGIN boundary line, then any
 * headers as "name: value" lines followed by one blank line, then the content as Base64 in lines
 * of at most 64 characters, then an END boundary line. The other methods each write one of these
 * parts. Output is buffered, so the caller must flush or close the writer before it reaches the
 * underlying Writer.
 */
package app.pem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

public class PemWriter extends BufferedWriter {
    public final int newLineSize;
    public char[] buf;

    /**
     * 记录系统换行符长度，未设置时按2计算
     */
    public PemWriter(Writer writer) {
        super(writer);
        this.buf = new char[64];
        String lineSeparator = System.getProperty("line.separator");
        if(lineSeparator != null) {
            this.newLineSize = lineSeparator.length();
        } else {
            this.newLineSize = 2;
        }

    }

    public final void writeEncoded(byte[] bytes) throws IOException {
        bytes = org.spongycastle.util.encoders.Base64.encode(bytes);

        // Copies the Base64 output 64 characters per line. For 100 content bytes the encoding is
        // 136 characters, written as lines of 64, 64 and 8. Empty content writes no body lines at
        // all.
        for(int offset = 0; offset < bytes.length; offset += this.buf.length) {
            int count;
            for(count = 0; count != this.buf.length && offset + count < bytes.length; ++count) {
                this.buf[count] = (char)bytes[offset + count];
            }

            this.write(this.buf, 0, count);
            this.newLine();
        }

    }

    public void writeObject(PemObjectGenerator generator) throws IOException {
        PemObject pemObject = generator.generate();
        this.writePreBoundary(pemObject.getType());
        if(!pemObject.getHeaders().isEmpty()) {
            Iterator iterator = pemObject.getHeaders().iterator();

            while(iterator.hasNext()) {
                // Each element must be a HeaderEntry, or the cast throws ClassCastException.
                HeaderEntry header = (HeaderEntry)iterator.next();
                this.write(header.getName());
                this.write(": ");
                this.write(header.getValue());
                this.newLine();
            }

            this.newLine();
        }

        this.writeEncoded(pemObject.getContent());
        this.writePostBoundary(pemObject.getType());
    }

    public final void writePreBoundary(String type) throws IOException {
        this.write("-----BEGIN " + type + "-----");
        this.newLine();
    }

    public final void writePostBoundary(String type) throws IOException {
        this.write("-----END " + type + "-----");
        this.newLine();
    }
}
