package evlelix.core.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class UTF8 {
    public static Charset charset()
    { return StandardCharsets.UTF_8; }

    public static int length(String string)
    { return length(string, true); }

    /*
     * Calcula o tamanho em bytes do texto em UTF-8. Com "modified" o caracter \0 conta 1 byte e cada
     * par substituto UTF-16 conta 4 bytes; sem ele, 2 e 3 bytes respectivamente.
     */
    public static int length(String value, boolean modified)
    { /* retorno */
        int length;

        /* controle */
        if (value == null) {
            /* sem valor */
            length = 0;
        } else {
            length = 0;
            for (int index = value.length() - 1; index >= 0; index--) {
                char c = value.charAt(index);

                if (c >= 0 || c <= 0x10FFFF) {
                    if (c == 0) {
                        /* 1) \0 */
                        length += modified? 1: 2;
                    } else if (c <= 0x7F) {
                        /* 2) Ascii padrão */
                        length += 1;
                    } else if (c <= 0x07FF) {
                        /* 3) 2 bytes */
                        length += 2;
                    } else if (c <= 0xFFFF) {
                        /* 4) substitutos UTF-16 */
                        length += (c >= 0xD800 && c <= 0xDFFF) && modified? 2: 3;
                    } else {
                        /* 5) 4 bytes */
                        length += 4;
                    }
                }
            }
        }

        /* retorno */
        return length;
    }
}
