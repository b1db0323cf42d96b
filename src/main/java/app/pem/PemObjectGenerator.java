package app.pem;

import org.spongycastle.util.io.pem.PemGenerationException;

/**
 * PEM对象生成器
 */
public interface PemObjectGenerator {
    /**
     * 生成PemObject
     */
    PemObject generate() throws PemGenerationException;
}
