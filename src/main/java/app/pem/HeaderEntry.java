/*
 * A name/value pair used as a PEM header line, with value-based equality: two entries are equal
 * when both strings match, and null matches only null.
 */
package app.pem;

public class HeaderEntry {
    public String name;
    public String value;

    /**
     * 计算字符串的哈希值
     * @param s 字符串
     * @return null 则返回 1，否则返回字符串hashcode
     */
    public final int hashField(String s) {
        return s == null?1:s.hashCode();
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public final boolean equalStrings(String s1, String s2) {
        if(s1 == s2) {
            return true;
        } else {
            return s1 != null && s2 != null?s1.equals(s2):false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof HeaderEntry)) {
            return false;
        } else {
            HeaderEntry headerEntry = (HeaderEntry)o;
            return headerEntry == this || this.equalStrings(this.name, headerEntry.name) && this.equalStrings(this.value, headerEntry.value);
        }
    }

    @Override
    public int hashCode() {
        // A null field counts as 1, so an entry with both fields null hashes to 1 + 31 * 1 = 32.
        // Equal entries always hash alike because equalStrings and hashField treat null the same
        // way.
        return this.hashField(this.name) + 31 * this.hashField(this.value);
    }
}
