/*
 * Turns SEOS smart-card APDU commands and responses into one-line readable descriptions. The four
 * public entry points accept raw bytes or already parsed ApduCommand/ApduResult objects, then hand
 * off to describeCommand or formatResult. Each wraps its work in try/catch, so a parse or
 * formatting failure returns a fallback string with the exception's simple class name instead of
 * throwing. describeCommand builds reference commands from SeosApduFactory and compares their
 * headers with the incoming command in a fixed order, returning on the first match. The private
 * helpers pull authentication templates, TLV objects and OIDs out of the data field to add detail.
 * All label text comes from StringDecoder.
 */
package app.keys

import app.keys.StringDecoder.decodeString
import app.keys.StringDecoder.decodeWithKey
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import com.assaabloy.seos.access.domain.SeosTag
import com.assaabloy.seos.access.internal.crypto.AuthenticationTemplate
import com.assaabloy.seos.access.internal.util.BitOperation
import com.assaabloy.seos.access.util.SeosConstants
import java.io.IOException
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Builds readable descriptions of APDU commands and responses.
 */
object ApduFormatter {
    private val logger: Logger = LoggerFactory.getLogger(ApduFormatter::class.java)

    /**
     * Arguments for the SeosApduFactory calls in describeCommand. Matching compares headers of
     * copies with the data stripped by copyWithoutData, so these values affect matching only
     * through what the factory writes into the header.
     */
    private val keyReference: Byte = 1
    private val adfAids: Array<ByteArray> = emptyArray()
    private val applicationOid: Oid = Oid(byteArrayOf())
    /**
     * Compared with the first data byte of a GET DATA command to choose how many leading bytes to
     * skip before printing the identifier.
     */
    private val fileIdTag: Byte = 0x5C
    private val fileIdShortTag: Byte = 0x4D
    private val dataObjectId: ByteArray = ByteArray(0)


    @JvmStatic
    fun formatCommandBytes(commandBytes: ByteArray): String {
        return try {
            val apduCommand = ApduCommand.parse(commandBytes)
            formatCommand(apduCommand)
        } catch (e: Exception) {
            "${decodeString("", '\u00e7', '\u0000')}${simpleNameOf(e)}${decodeWithKey("", '\u0086', '\u0006', '\u0003')}${
                HexUtils.toHex(
                    commandBytes
                )
            }${decodeWithKey("", '\u00c8', '\u00e4', '\u0000')}"
        }
    }


    @JvmStatic
    fun formatCommand(apduCommand: ApduCommand): String {
        return try {
            describeCommand(apduCommand)
        } catch (e: Exception) {
            "${decodeString("", '\u00a2', '\u0004')}${simpleNameOf(e)}${decodeString("", 'P', '\u0005')}${apduCommand.toHexString()}${decodeWithKey("", '\u00fe', '=', '\u0002')}"
        }
    }

    @JvmStatic
    fun formatResponseBytes(responseBytes: ByteArray): String {
        return try {
            formatResponse(ApduResult(responseBytes))
        } catch (e: Exception) {
            "${decodeString("", '\u009b', '\u0003')}${simpleNameOf(e)}${decodeWithKey("", '\u0096', '\u001f', '\u0003')}${
                HexUtils.toHex(
                    responseBytes
                )
            }${decodeWithKey("", '\u00f4', '*', '\u0003')}"
        }
    }

    @JvmStatic
    fun formatResponse(apduResult: ApduResult): String {
        return try {
            formatResult(apduResult)
        } catch (e: Exception) {
            "${decodeString("", 'Y', '\u0000')}${simpleNameOf(e)}${decodeString("", 'W', '\u0002')}"
        }
    }

    /**
     * Slices the text of status().toString() between two decoded markers and strips or replaces
     * substrings to get a status name. It then appends the status hex and, when data is present, a
     * data-size part. If either marker is missing, indexOf returns -1 and substring throws, and
     * formatResponse catches that.
     */
    private fun formatResult(apduResult: ApduResult): String {
        val dataPart = if (apduResult.hasData()) {
            // Only the byte count of the data goes into the output, not its content. For example,
            // a response with 12 data bytes formats the number 12.
            String.format(decodeString("", ' ', '\u0005'), apduResult.data().size)
        } else {
            ""
        }

        val fullStatus = apduResult.status().toString()
        val nameStart = fullStatus.indexOf(decodeString("", '~', '\u0000'), ignoreCase = false)
        val nameEnd = fullStatus.indexOf(decodeWithKey("", '\u00f0', 'P', '\u0001'), ignoreCase = false)

        val statusName = fullStatus
            .substring(nameStart, nameEnd)
            .replace(decodeWithKey("", '\u00d2', '-', '\u0002'), "")
            .replace(decodeWithKey("", '\u00a1', 'y', '\u0001'), "")
            .replace(decodeString("", '\u00b8', '\u0000'), decodeWithKey("", '\u001d', 'u', '\u0003'))

        // Output order is status name, then the status word in hex, then the optional data-size
        // part.
        return "$statusName${decodeWithKey("", '\u00ff', 'O', '\u0002')}${apduResult.status().toHexString()}${decodeString("", '}', '\u0004')}$dataPart"
    }

    // ── Command description builder ───────────────────────────────────────────

    private fun describeCommand(cmd: ApduCommand): String {
        // The combined case must come first. Otherwise a command that is both chained and
        // secure-messaged would stop at one of the single-flag branches and lose half its prefix.
        val smPrefix = when {
            cmd.usesSecureMessaging() && cmd.isChained() -> decodeString("", '\u009e', '\u0005')
            cmd.isChained()                              -> decodeString("", '#', '\u0000')
            cmd.usesSecureMessaging()                    -> decodeWithKey("", '%', ';', '\u0001')
            else                                         -> ""
        }

        // Check each known command type

        val selectSeosApplet = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
        // Order of these checks matters. headerMatches also accepts a match on the first three
        // header bytes (CLA, INS, P1), so any later reference command sharing those bytes with an
        // earlier one is reported as the earlier one.
        if (headerMatches(selectSeosApplet, cmd)) {
            // The whole data field, the AID being selected, is appended as hex.
            return smPrefix + decodeWithKey("", '\u008d', '^', '\u0002') + HexUtils.toHex(cmd.data)
        }

        val selectSeosAdf = SeosApduFactory.selectAdfCommand(keyReference, adfAids)
        if (headerMatches(selectSeosAdf, cmd)) {
            // The data is shown as the OIDs it contains, joined by decodeSeosObjects.
            return "$smPrefix${decodeWithKey("", '\u00b1', '\u0090', '\u0000')}${decodeSeosObjects(cmd.data)}"
        }

        val listAdf = SeosApduFactory.listAdfCommand(false, false)
        if (headerMatches(listAdf, cmd)) {
            // header[3] is P2. Bits 0 and 1, as BitOperation.isBitSet numbers them, select a
            // filter label. With both set the first branch wins, with only bit 1 set the third
            // branch applies, and with neither the label is empty.
            val controlByte = cmd.header[3]
            val entryFilter = when {
                BitOperation.isBitSet(controlByte, 0) && BitOperation.isBitSet(
                    controlByte,
                    1
                ) -> decodeWithKey("", '\u00a4', '\u00bd', '\u0001')

                BitOperation.isBitSet(controlByte, 0)                            -> decodeString(
                    "",
                    'b',
                    '\u0002'
                )

                BitOperation.isBitSet(controlByte, 1)                            -> decodeString(
                    "",
                    '\u00d9',
                    '\u0003'
                )

                else                                                             -> ""
            }
            return "$smPrefix${decodeString("", 'q', '\u0002')}$entryFilter"
        }

        val selectSeosAdfWithResponse = SeosApduFactory.selectGlobalAdfWithResponseCommand(keyReference)
        if (headerMatches(selectSeosAdfWithResponse, cmd)) {
            // Formats the prefix and P2 into a decoded pattern; this branch does not use the data.
            return String.format(decodeString("", 'P', '\u0001'), smPrefix, cmd.header[3])
        }

        val selectGlobalAdf = SeosApduFactory.selectGlobalAdfCommand()
        if (headerMatches(selectGlobalAdf, cmd)) {
            return "$smPrefix${decodeString("", 'A', '\u0001')}"
        }

        val getChallenge = SeosApduFactory.getChallengeCommand(keyReference, ByteArray(0))
        if (headerMatches(getChallenge, cmd)) {
            // The template is null when the data is empty or fails to parse, and then the hint is
            // empty. The challenge tag is tested before the response tag, so a template holding
            // both gets the challenge label.
            val template = parseAuthTemplate(cmd)
            val hint = if (template != null) {
                when {
                    template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)   -> decodeString(
                        "",
                        '\u0018',
                        '\u0004'
                    )

                    template.containsTag(AuthenticationTemplate.RESPONSE_TAG)    -> decodeWithKey(
                        "",
                        '\u0016',
                        '6',
                        '\u0000'
                    )

                    else                                                         -> ""
                }
            } else ""
            // Format arguments go in this order: prefix, hint, P2, then the full data as hex.
            return String.format(decodeWithKey("", '_', '\u00f0', '\u0003'), smPrefix, hint, cmd.header[3], HexUtils.toHex(cmd.data))
        }

        val getData = SeosApduFactory.getDataCommand(dataObjectId)
        if (headerMatches(getData, cmd)) {
            // hasData ensures data[0] exists before the tag byte is read.
            val objectId = if (hasData(cmd)) {
                val data = cmd.data
                when {
                    // For tag 0x5C the tag and the following length byte are skipped. For example,
                    // 5C 02 3F 00 yields 3F00. For 0x4D only the tag byte is skipped, so 4D 01 02
                    // yields 0102. Any other first byte gives no identifier.
                    data[0] == fileIdTag      -> StringBuilder(decodeWithKey("", ')', '\u001f', '\u0001'))
                        .append(HexUtils.toHex(data.copyOfRange(2, data.size))).toString()

                    data[0] == fileIdShortTag -> StringBuilder(decodeString("", '<', '\u0003'))
                        .append(HexUtils.toHex(data.copyOfRange(1, data.size))).toString()

                    else                      -> ""
                }
            } else {
                ""
            }
            return "$smPrefix${decodeWithKey("", '.', '\u00f9', '\u0002')}$objectId"
        }

        val putData = SeosApduFactory.putDataCommand()
        if (headerMatches(putData, cmd)) {
            // Empty when the data has no parsable SEOS object, and then no suffix is added at all.
            val dataObject = formatSeosObject(cmd)
            val suffix = if (dataObject.isNotEmpty()) {
                StringBuilder(decodeString("", '\u00cc', '\u0000')).append(dataObject).toString()
            } else {
                ""
            }
            return "$smPrefix${decodeString("", '\u00be', '\u0005')}$suffix"
        }

        val amr = SeosApduFactory.amrCommand()
        if (headerMatches(amr, cmd)) {
            // The command data is shown only as raw hex.
            return "$smPrefix${decodeString("", '\u00e7', '\u0000')}${HexUtils.toHex(cmd.data)}"
        }

        val removeApp = SeosApduFactory.removeApplicationCommand(applicationOid)
        if (headerMatches(removeApp, cmd)) {
            return "$smPrefix${decodeString("", '\u00e0', '\u0002')}${decodeSeosObjects(cmd.data)}"
        }

        val getResponse = SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING)
        if (headerMatches(getResponse, cmd)) {
            // Le appears only when the command carries one; a null Le leaves this part empty.
            val le = if (cmd.le != null) String.format(decodeString("", 'Z', '\u0001'), cmd.le) else ""
            return "$smPrefix${decodeString("", '\u00a7', '\u0001')}$le"
        }

        // ── Activate / deactivate ─────────────────────────────────────────────

        val activateAdf = SeosApduFactory.activateAdfCommand(applicationOid.seosData(), false)
        // Exact matching is used for this group. A command that shares only CLA, INS and P1 with
        // the reference does not match here, so P2 must agree as well.
        if (headerMatchesExact(activateAdf, cmd)) {
            return "$smPrefix${decodeString("", '\u0018', '\u0005')}${decodeSeosObjects(cmd.data)}"
        }

        val activateGlobal = SeosApduFactory.activateGlobal()
        if (headerMatchesExact(activateGlobal, cmd)) {
            return "$smPrefix${decodeWithKey("", '}', '\u00a2', '\u0002')}"
        }

        val activateGlobalOt = SeosApduFactory.activateGlobalOneTime()
        if (headerMatchesExact(activateGlobalOt, cmd)) {
            return "$smPrefix${decodeWithKey("", '\u0081', '\u00c3', '\u0001')}"
        }

        val deactivateAdf = SeosApduFactory.deactivateAdfCommand(applicationOid.seosData(), false)
        if (headerMatchesExact(deactivateAdf, cmd)) {
            return "$smPrefix${decodeString("", 'b', '\u0004')}${decodeSeosObjects(cmd.data)}"
        }

        val deactivateGlobal = SeosApduFactory.deactivateGlobalCommand()
        if (headerMatchesExact(deactivateGlobal, cmd)) {
            return "$smPrefix${decodeString("", 'B', '\u0004')}"
        }

        // ── Authentication / key agreement ────────────────────────────────────

        val ake = SeosApduFactory.akeCommand(keyReference)
        if (headerMatches(ake, cmd)) {
            val template = parseAuthTemplate(cmd)
            // A key hint needs both the 0xA0 tag and the challenge tag. Each value is cut to its
            // first 16 hex characters (8 bytes). Shorter content makes substring throw, and
            // formatCommand turns that into its fallback string.
            val keyHint = if (template != null &&
                template.containsTag(SeosTag(0xA0)) &&
                template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)
            ) {
                val key = HexUtils.toHex(template.getContent(SeosTag(0xA0))).substring(0, 16)
                val challenge = HexUtils.toHex(template.getContent(AuthenticationTemplate.CHALLENGE_TAG)).substring(
                    0,
                    16
                )
                "${decodeString("", '\u00b9', '\u0002')}$key${decodeString("", '\u00f5', '\u0002')}$challenge${decodeString("", '\u00fd', '\u0001')}"
            } else ""
            // Format arguments go in this order: prefix, key hint, P2.
            return String.format(
                decodeWithKey("", 'm', '\\', '\u0003'),
                smPrefix,
                keyHint,
                cmd.header[3]
            )
        }

        val genAuthEcc = SeosApduFactory.generalAuthenticateEcc(keyReference)
        if (headerMatches(genAuthEcc, cmd)) {
            val template = parseAuthTemplate(cmd)
            val hint = if (template != null) {
                when {
                    // The challenge is tested before the encrypted certificate, so a template
                    // holding both is described by its challenge. Only the first 8 bytes of the
                    // chosen value are shown.
                    template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)          -> decodeWithKey(
                        "",
                        '\t',
                        'k',
                        '\u0003'
                    ) + HexUtils.toHex(template.getContent(AuthenticationTemplate.CHALLENGE_TAG)).substring(
                        0,
                        16
                    ) + decodeString("", '\u001a', '\u0001')

                    template.containsTag(AuthenticationTemplate.ENCRYPTED_CERTIFICATE) -> decodeString(
                        "",
                        '\u0084',
                        '\u0005'
                    ) + HexUtils.toHex(template.getContent(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)).substring(
                        0,
                        16
                    ) + decodeWithKey("", '\u0003', '=', '\u0000')

                    else                                                                -> ""
                }
            } else ""
            return String.format(decodeString("", '\u00d8', '\u0002'), smPrefix, hint, cmd.header[3])
        }

        val genAuthEccTerminal = SeosApduFactory.generalAuthenticateEccTerminalMode(keyReference)
        if (headerMatches(genAuthEccTerminal, cmd)) {
            val template = parseAuthTemplate(cmd)
            val hint = if (template != null) {
                when {
                    // The first test compares the entire data hex with a decoded constant and
                    // takes precedence over the tag tests. It is reached only when the data also
                    // parsed as a template.
                    decodeString("", '\u0080', '\u0001') == HexUtils.toHex(cmd.data)   -> decodeWithKey(
                        "",
                        '\u00a5',
                        '\u00ae',
                        '\u0002'
                    )

                    template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)            -> decodeString(
                        "",
                        'V',
                        '\u0005'
                    ) + HexUtils.toHex(template.getContent(AuthenticationTemplate.CHALLENGE_TAG)).substring(
                        0,
                        16
                    ) + decodeString("", '\u00cd', '\u0002')

                    template.containsTag(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)  -> decodeString(
                        "",
                        '\u0081',
                        '\u0000'
                    ) + HexUtils.toHex(template.getContent(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)).substring(
                        0,
                        16
                    ) + decodeWithKey("", '\u0013', '\u0090', '\u0001')

                    else                                                                 -> ""
                }
            } else ""
            // Same argument order as the other authenticate branches: prefix, hint, P2.
            return String.format(
                decodeString("", '\u00fe', '\u0000'),
                smPrefix,
                hint,
                cmd.header[3]
            )
        }

        // ── File system / admin operations ────────────────────────────────────

        val adminSelectAdf = SeosApduFactory.adminSelectAdfCommand(adfAids)
        // The selected ADFs are shown as the OIDs decoded from the data.
        if (headerMatches(adminSelectAdf, cmd)) {
            return "$smPrefix${decodeString("", '\u00b3', '\u0004')}${decodeSeosObjects(cmd.data)}"
        }

        val clearFileSystem = SeosApduFactory.clearFileSystemCommand()
        if (headerMatches(clearFileSystem, cmd)) {
            return "$smPrefix${decodeString("", '\u008d', '\u0005')}"
        }

        // The initialisation payload is appended as raw hex.
        val initFileSystem = SeosApduFactory.initializeFileSystemCommand(ByteArray(0))
        if (headerMatches(initFileSystem, cmd)) {
            return "$smPrefix${decodeString("", '\u008f', '\u0003')}${HexUtils.toHex(cmd.data)}"
        }

        // ── Fallback ──────────────────────────────────────────────────────────

        return "$smPrefix${decodeWithKey("", '\u00cc', '\u0002', '\u0003')}${cmd.toHexString()}"
    }

    /**
     * Attempts to parse [ApduCommand.getData] as an [AuthenticationTemplate].
     *
     * Returns `null` if there is no data, or if the data is not a recognised template.
     */
    private fun parseAuthTemplate(cmd: ApduCommand): AuthenticationTemplate? {
        // Returns early without a parse attempt when there is no data. Any parse exception is
        // mapped to null, so callers only check for null.
        if (!hasData(cmd)) return null
        return try {
            AuthenticationTemplate.parse(cmd.data)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Formats the tag and hex content of the first SEOS object found in [cmd]'s data, or
     * returns empty string if no object can be parsed.
     */
    private fun formatSeosObject(cmd: ApduCommand): String {
        // The tag number and the hex of the object's content are formatted into a decoded pattern.
        val seosObject = parseSeosObject(cmd)
        return if (seosObject != null) {
            String.format(decodeWithKey("", 'P', 'a', '\u0002'), seosObject.seosTag().tag(), HexUtils.toHex(seosObject.seosData()))
        } else {
            ""
        }
    }

    /**
     * Parses the first [SeosObject] from [ApduCommand.getData], or `null` on failure.
     */
    private fun parseSeosObject(cmd: ApduCommand): SeosObject? {
        // Reads only the first object; any bytes after it are ignored. Only IOException is mapped
        // to null, so other exceptions reach the caller.
        if (!hasData(cmd)) return null
        return try {
            SeosInputStream(cmd.data).readObject()
        } catch (_: IOException) {
            null
        }
    }

    /**
     * Returns `true` if [cmd] carries a non-empty data field.
     */
    private fun hasData(cmd: ApduCommand): Boolean =
        cmd.data != null && cmd.data.isNotEmpty()

    /**
     * Returns `true` if [known], copied without data using [cmd]'s secure-messaging and
     * chaining flags, has the same header as [cmd], or the same first three header bytes.
     */
    private fun headerMatches(known: ApduCommand, cmd: ApduCommand): Boolean {
        // The reference copy takes cmd's secure-messaging and chaining settings, so header
        // differences caused by those settings do not stop a match.
        val adjusted = known.copyWithoutData(cmd.usesSecureMessaging(), cmd.isChained())
        // Full header match
        if (cmd.header.contentEquals(adjusted.header)) return true
        // Otherwise compare only the first three header bytes
        val knownPrefix = byteArrayOf(adjusted.header[0], adjusted.header[1], adjusted.header[2])
        // Assumes at least three header bytes (CLA, INS, P1) on both commands.
        val cmdPrefix = byteArrayOf(cmd.header[0], cmd.header[1], cmd.header[2])
        // True when CLA, INS and P1 agree even if P2 differs. This looser rule lets commands with
        // varying P2 values be recognised.
        return knownPrefix.contentEquals(cmdPrefix)
    }

    /**
     * Returns `true` if [known], copied without data using [cmd]'s secure-messaging and
     * chaining flags, has exactly the same header as [cmd].
     */
    private fun headerMatchesExact(known: ApduCommand, cmd: ApduCommand): Boolean {
        // Same flag adjustment as headerMatches, but without the prefix fallback.
        val adjusted = known.copyWithoutData(cmd.usesSecureMessaging(), cmd.isChained())
        return cmd.header.contentEquals(adjusted.header)
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun oidToString(oid: Oid): String {
        // BouncyCastle parses the TLV-encoded OID bytes, and id gives the dotted-decimal form.
        return ASN1ObjectIdentifier.getInstance(oid.tlvEncode()).id
    }

    /**
     * Reads objects until readObject returns null, keeps only OIDs as dotted strings, and joins
     * them with a decoded separator. Other object types are dropped without a trace.
     */
    private fun decodeSeosObjects(data: ByteArray): String {
        return try {
            SeosInputStream(data).run {
                generateSequence { readObject() }
                    .mapNotNull { obj ->
                        when (obj) {
                            is Oid -> oidToString(obj)
                            else   -> null
                        }
                    }
                    .joinToString(decodeString("", 'E', '\u0002'))
            }
        } catch (e: IOException) {
            // Any IOException during reading replaces the whole result, including OIDs already
            // read, with one fixed decoded string. Other exception types propagate.
            decodeString("", '\u0014', '\u0003')
        }
    }
}
