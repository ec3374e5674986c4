// Stand-in for the vendor's AuthenticationTemplate: the ISO 7816-4 dynamic authentication template (tag 7C)
// of GENERAL AUTHENTICATE and the objects inside it.
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses one tag 7C object into its inner objects' values keyed by tag, a repeated tag keeping the
 * last; getContent gives a copy, or null for an absent tag.
 */
public final class AuthenticationTemplate {
    public static final SeosTag TEMPLATE_TAG = new SeosTag(0x7C);
    public static final SeosTag CHALLENGE_TAG = new SeosTag(0x81);
    public static final SeosTag RESPONSE_TAG = new SeosTag(0x82);
    public static final SeosTag ENCRYPTED_CERTIFICATE = new SeosTag(0x86);

    private final Map<SeosTag, byte[]> contents;

    private AuthenticationTemplate(Map<SeosTag, byte[]> contents) {
        this.contents = contents;
    }

    public static AuthenticationTemplate parse(byte[] bytes) throws IOException {
        SeosObject template = new SeosInputStream(bytes).readObject();
        if (template == null || !TEMPLATE_TAG.equals(template.seosTag())) {
            throw new IOException("not a dynamic authentication template");
        }
        Map<SeosTag, byte[]> contents = new LinkedHashMap<>();
        SeosInputStream inner = new SeosInputStream(template.seosData());
        for (SeosObject object = inner.readObject(); object != null; object = inner.readObject()) {
            contents.put(object.seosTag(), object.seosData());
        }
        return new AuthenticationTemplate(contents);
    }

    public boolean containsTag(SeosTag tag) {
        return contents.containsKey(tag);
    }

    public byte[] getContent(SeosTag tag) {
        byte[] content = contents.get(tag);
        return content == null ? null : content.clone();
    }
}
