// Stand-in for the vendor's SeosApduFactory: builds the command APDUs that the project sends to and
// recognises from the storage applet. Headers follow ISO 7816-4 where a standard command exists
// (SELECT, GET/PUT DATA, GET RESPONSE, GENERAL AUTHENTICATE, ACTIVATE/DEACTIVATE, DELETE, CREATE, ERASE);
// the proprietary ones use class 80. Each kind has its own CLA INS P1, so a command is known by them.
package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.crypto.AuthenticationTemplate;

import java.io.ByteArrayOutputStream;

public final class SeosApduFactory {
    private static final byte ISO = 0x00;
    private static final byte PROPRIETARY = (byte) 0x80;
    private static final Integer MAX_SHORT_LE = 256;
    private static final SeosTag TAG_LIST = new SeosTag(0x5C);

    private SeosApduFactory() {
    }

    private static ApduCommand command(byte cla, int ins, int p1, int p2, byte[] data, Integer le) {
        return new ApduCommand(cla, (byte) ins, (byte) p1, (byte) p2, data, le);
    }

    private static byte[] oids(byte[][] oidValues) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] value : oidValues) {
            byte[] tlv = new Oid(value).tlvEncode();
            out.write(tlv, 0, tlv.length);
        }
        return out.toByteArray();
    }

    /** SELECT by DF name. */
    public static ApduCommand selectAidCommand(byte[] aid) {
        return command(ISO, 0xA4, 0x04, 0x00, aid, MAX_SHORT_LE);
    }

    /** Select the ADF named by the first of the OIDs (value bytes) that exists, with key {@code keyReference}. */
    public static ApduCommand selectAdfCommand(byte keyReference, byte[][] adfOids) {
        return command(PROPRIETARY, 0xA5, 0x04, keyReference, oids(adfOids), MAX_SHORT_LE);
    }

    /** List the ADFs; the flags set bits 0 and 1 of P2 (the entry filter). */
    public static ApduCommand listAdfCommand(boolean filterBit0, boolean filterBit1) {
        int p2 = (filterBit0 ? 0x01 : 0) | (filterBit1 ? 0x02 : 0);
        return command(PROPRIETARY, 0xA6, 0x00, p2, null, MAX_SHORT_LE);
    }

    /** Select the global ADF with key {@code keyReference}, expecting a response. */
    public static ApduCommand selectGlobalAdfWithResponseCommand(byte keyReference) {
        return command(PROPRIETARY, 0xA5, 0x01, keyReference, null, MAX_SHORT_LE);
    }

    /** Select the global ADF. */
    public static ApduCommand selectGlobalAdfCommand() {
        return command(PROPRIETARY, 0xA5, 0x00, 0x00, null, null);
    }

    /** GENERAL AUTHENTICATE asking for a challenge: template 7C holding the challenge object 81. */
    public static ApduCommand getChallengeCommand(byte keyReference, byte[] challenge) {
        byte[] inner = new SeosObject(AuthenticationTemplate.CHALLENGE_TAG, challenge).tlvEncode();
        byte[] template = new SeosObject(AuthenticationTemplate.TEMPLATE_TAG, inner).tlvEncode();
        return command(ISO, 0x87, 0x00, keyReference, template, MAX_SHORT_LE);
    }

    /** GET DATA (odd INS) of the data object {@code objectId}, named in a tag list 5C. */
    public static ApduCommand getDataCommand(byte[] objectId) {
        return command(ISO, 0xCB, 0x3F, 0xFF, new SeosObject(TAG_LIST, objectId).tlvEncode(), MAX_SHORT_LE);
    }

    /** PUT DATA (odd INS); the data object goes in the data field. */
    public static ApduCommand putDataCommand() {
        return command(ISO, 0xDB, 0x3F, 0xFF, null, null);
    }

    /** The proprietary AMR command. */
    public static ApduCommand amrCommand() {
        return command(PROPRIETARY, 0xAE, 0x00, 0x00, null, MAX_SHORT_LE);
    }

    /** DELETE the application named by {@code oid}. */
    public static ApduCommand removeApplicationCommand(Oid oid) {
        return command(PROPRIETARY, 0xE4, 0x00, 0x00, oid.tlvEncode(), null);
    }

    /** GET RESPONSE after a 61xx word; Le is SW2 (00 meaning 256). */
    public static ApduCommand getResponseCommand(StatusWord statusWord) {
        int sw2 = statusWord.toBytes()[1] & 0xFF;
        return command(ISO, 0xC0, 0x00, 0x00, null, sw2 == 0 ? MAX_SHORT_LE : sw2);
    }

    /** ACTIVATE the ADF named by the OID value {@code oidValue}; {@code withResponse} adds Le. */
    public static ApduCommand activateAdfCommand(byte[] oidValue, boolean withResponse) {
        return command(PROPRIETARY, 0x44, 0x01, 0x00, new Oid(oidValue).tlvEncode(), withResponse ? MAX_SHORT_LE : null);
    }

    public static ApduCommand activateGlobal() {
        return command(PROPRIETARY, 0x44, 0x00, 0x00, null, null);
    }

    /** ACTIVATE the global ADF for one session only (P2 01). */
    public static ApduCommand activateGlobalOneTime() {
        return command(PROPRIETARY, 0x44, 0x00, 0x01, null, null);
    }

    /** DEACTIVATE the ADF named by the OID value {@code oidValue}; {@code withResponse} adds Le. */
    public static ApduCommand deactivateAdfCommand(byte[] oidValue, boolean withResponse) {
        return command(PROPRIETARY, 0x04, 0x01, 0x00, new Oid(oidValue).tlvEncode(), withResponse ? MAX_SHORT_LE : null);
    }

    public static ApduCommand deactivateGlobalCommand() {
        return command(PROPRIETARY, 0x04, 0x00, 0x00, null, null);
    }

    /** GENERAL AUTHENTICATE, authenticated key exchange, with key {@code keyReference}. */
    public static ApduCommand akeCommand(byte keyReference) {
        return command(ISO, 0x87, 0x01, keyReference, null, MAX_SHORT_LE);
    }

    /** GENERAL AUTHENTICATE with elliptic-curve keys, card mode. */
    public static ApduCommand generalAuthenticateEcc(byte keyReference) {
        return command(ISO, 0x87, 0x02, keyReference, null, MAX_SHORT_LE);
    }

    /** GENERAL AUTHENTICATE with elliptic-curve keys, terminal mode. */
    public static ApduCommand generalAuthenticateEccTerminalMode(byte keyReference) {
        return command(ISO, 0x87, 0x03, keyReference, null, MAX_SHORT_LE);
    }

    /** Select an ADF for administration, named by the first existing of the OIDs (value bytes). */
    public static ApduCommand adminSelectAdfCommand(byte[][] adfOids) {
        return command(PROPRIETARY, 0xA5, 0x02, 0x00, oids(adfOids), MAX_SHORT_LE);
    }

    /** ERASE the whole file system. */
    public static ApduCommand clearFileSystemCommand() {
        return command(PROPRIETARY, 0x0E, 0x00, 0x00, null, null);
    }

    /** CREATE the file system from the layout in {@code layout}. */
    public static ApduCommand initializeFileSystemCommand(byte[] layout) {
        return command(PROPRIETARY, 0xE0, 0x00, 0x00, layout, null);
    }
}
