/*
 * Checks passport encoding in both directions. A header built as for a traced request decodes back
 * to its transaction id, root context id and trace flag. A passport with every fixed field and
 * three variable items survives encode then decode. A fixed sample decodes to known fields and
 * re-encodes byte for byte, and damaged copies of it decode to null instead of throwing.
 */
package com.sap.smd.e2e.trace.passport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.DSRPassportApplVarPart;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

import org.junit.Test;

import java.util.Arrays;

public class PassportTest {

    /** The sample that PassportDecoder.main decodes. */
    private static final String SAMPLE = "2A54482A03010D890A5341505F4532455F54415F506C7567496E20202020202020202020202020202000005341505F4532455F54415F5573657220202020202020202020202020202020205341505F4532455F54415F526571756573742020202020202020202020202020202020202020202000055341505F4532455F54415F506C7567496E202020202020202020202020202020343633353030303030303331314445464231413943323131463641464632464220202000074635000000311DEFB1A9C211F6AFD2FB0000000000000000000000000000000000000000000100E22A54482A0100270100020003000200010400085800020002040008300002000302000B000000002A54482A";

    @Test
    public void headerOfATracedRequestDecodesToItsIds() {
        // as RequestManager.getNetPassport builds the SAP-PASSPORT header
        IGuid rootContextId = GuidGenerator.generateRootContextId();
        IGuid transactionId = GuidGenerator.generateBusinessTransactionId();
        IPassport passport = PassportFactory.createPassport();
        passport.setTransactionId(transactionId);
        passport.setRootContextId(rootContextId);
        passport.setTraceFlag(DsrUtils.TraceFlags.TrcLvl_MEDIUM);
        // The encoded header is a hex string: extractTraceFlag reads the flag from that text
        // directly, while the decoder needs the bytes.
        String header = passport.getEncoded();

        assertEquals(DsrUtils.TraceFlags.TrcLvl_MEDIUM, DsrUtils.extractTraceFlag(header));
        PassportVO received = new PassportVO();
        received.setPassport(header);
        // A header whose flag is MEDIUM makes the received passport ask for tracing.
        assertTrue(received.shouldTrace());
        DSRPassport decoded = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(header));
        assertEquals(transactionId.getHex(), decoded.getTransId());
        assertEquals(rootContextId.getHex(), decoded.getRootContextIdHex());
        assertEquals(DsrUtils.TraceFlags.TrcLvl_MEDIUM, decoded.getTraceFlag());
    }

    @Test
    public void encodeDecodeRoundTripKeepsEveryField() {
        // Sixteen-byte ids given as 32 hex digits, lower case on purpose so that the hex read back
        // below shows it in upper case.
        byte[] root = ConvertHelper.hexToByteArray("00112233445566778899aabbccddeeff");
        byte[] connection = ConvertHelper.hexToByteArray("FFEEDDCCBBAA99887766554433221100");
        DSRPassport passport = new DSRPassport(3, 0xD9F, "MobileApp", 1, "alice", "GET /Items", 5,
                "Client", "0123456789ABCDEF0123456789ABCDEF", "100", 7, root, connection, 42);
        // Variable items are addressed by two integers and carry a string, an integer (negative
        // here, so the sign must survive) or a GUID's bytes; getItem looks them up by the same
        // pair.
        passport.addVarItemString(2, 1, "X");
        passport.addVarItemInteger(2, 3, -5);
        passport.addVarItemGUID(4, 1, root);

        DSRPassport decoded = EncodeDecode.decodeBytePassport(EncodeDecode.encodeBytePassport(passport));
        assertEquals(0xD9F, decoded.getTraceFlag());
        assertEquals("MobileApp", decoded.getCompName());
        assertEquals(1, decoded.getService());
        assertEquals("alice", decoded.getUserId());
        assertEquals("GET /Items", decoded.getAction());
        assertEquals(5, decoded.getActionType());
        assertEquals("Client", decoded.getPrevCompName());
        assertEquals("0123456789ABCDEF0123456789ABCDEF", decoded.getTransId());
        assertEquals("100", decoded.getClientNumber());
        assertEquals(7, decoded.getSystemType());
        assertArrayEquals(root, decoded.getRootContextIdBytes());
        // The connection id comes back as upper-case hex of the bytes given.
        assertEquals("FFEEDDCCBBAA99887766554433221100", decoded.getConnectionIdHex());
        assertEquals(42, decoded.getConnectionCounter());
        DSRPassportApplVarPart[] items = decoded.getVarItems();
        assertEquals(3, items.length);
        assertEquals("X", decoded.getItem(2, 1).getStrValue());
        assertEquals(-5, decoded.getItem(2, 3).getIntValue());
        assertArrayEquals(root, decoded.getItem(4, 1).getBytes());

        // the sample passport decodes to its fields and encodes back to the same bytes
        DSRPassport sample = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(SAMPLE));
        assertEquals("SAP_E2E_TA_PlugIn", sample.getCompName());
        assertEquals("SAP_E2E_TA_Request", sample.getAction());
        assertEquals("4635000000311DEFB1A9C211F6AFD2FB", sample.getRootContextIdHex());
        assertEquals(3, sample.getVarItemsCount());
        // Equality with SAMPLE proves the encoder rebuilds the exact bytes, since byteArrayToHex
        // writes upper-case hex as SAMPLE does.
        assertEquals(SAMPLE, ConvertHelper.byteArrayToHex(EncodeDecode.encodeBytePassport(sample)));
    }

    @Test
    public void malformedHeaderIsNotDecoded() {
        byte[] sample = ConvertHelper.hexToByteArray(SAMPLE);
        // Each damaged input starts from a fresh copy, so only one defect is tested at a time.
        byte[] noEyeCatcher = sample.clone();
        // With the first byte cleared, the opening bytes no longer match what the decoder expects.
        noEyeCatcher[0] = 0;
        assertNull(EncodeDecode.decodeBytePassport(noEyeCatcher));
        // Cut to 200 bytes, shorter than the full sample.
        assertNull(EncodeDecode.decodeBytePassport(Arrays.copyOf(sample, 200)));
        // the length field says more bytes than there are
        assertNull(EncodeDecode.decodeBytePassport(Arrays.copyOf(sample, sample.length - 1)));
        byte[] badVarPart = sample.clone();
        // A single changed byte at offset 225 is also enough for the decoder to refuse the
        // passport.
        badVarPart[225] = 0x10;
        assertNull(EncodeDecode.decodeBytePassport(badVarPart));
    }
}
