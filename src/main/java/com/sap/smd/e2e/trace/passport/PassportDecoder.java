/*
 * Command-line tool that turns a hex-encoded passport into bytes, decodes it with EncodeDecode and
 * prints its fields one per line, adding a readable form of the trace flag. When no argument is
 * given, main decodes a built-in sample passport.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.DSRPassportApplVarPart;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

public class PassportDecoder {

	public static void main(String args[]) {
		if (args.length > 0) {
			decode(args[0]);
		} else {
			decode("2A54482A03010D890A5341505F4532455F54415F506C7567496E20202020202020202020202020202000005341505F4532455F54415F5573657220202020202020202020202020202020205341505F4532455F54415F526571756573742020202020202020202020202020202020202020202000055341505F4532455F54415F506C7567496E202020202020202020202020202020343633353030303030303331314445464231413943323131463641464632464220202000074635000000311DEFB1A9C211F6AFD2FB0000000000000000000000000000000000000000000100E22A54482A0100270100020003000200010400085800020002040008300002000302000B000000002A54482A");
		}
	}

	public static void decode(String str) {
		String passportHex = str;
		DSRPassport pp = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(passportHex));
		System.out.println("Action: " + pp.getAction());
		System.out.println("ActionType: " + pp.getActionType());
		System.out.println("Client: " + pp.getClientNumber());
		System.out.println("CompName: " + pp.getCompName());
		System.out.println("ConnCounter: " + pp.getConnectionCounter());
		System.out.println("ConnId: " + pp.getConnectionIdHex());
		System.out.println("PrevCompName: " + pp.getPrevCompName());
		System.out.println("RootContextId: " + pp.getRootContextIdHex());
		System.out.println("Service: " + pp.getService());
		System.out.println("SystemType: " + pp.getSystemType());
		System.out.println("TraceFlag: " + pp.getTraceFlag() + " " + decodeTraceFlag(pp.getTraceFlag()));
		System.out.println("TransId: " + pp.getTransId());
		System.out.println("UserId: " + pp.getUserId());
		// System ids are raw bytes, turned into text with the platform default charset.
		System.out.println("PrevSystemId: " + new String(pp.getPrevSystemIdBytes()));
		System.out.println("SystemId: " + new String(pp.getSystemIdBytes()));
		System.out.println("VarItemsCount: " + pp.getVarItemsCount());
		System.out.println("VarItemsLength: " + pp.getVarItemsLength());
	}

	/**
	 * Formats one application variable part as a single line of key, type, string value,
	 * application id and integer value.
	 */
	private static String formatVarItem(DSRPassportApplVarPart part) {
		return "AppVarItem: key=" + part.getKey() + " type=" + part.getType() + " str=" + part.getStrValue() + " applid=" + part.getApplId() + " int=" + part.getIntValue();
	}

	/**
	 * Adds a level name and "=" only when the flag equals a level value exactly, then joins with
	 * "|" the names of the set bits 0 to 10, where bit i matches TRACE_FLAG_NAMES[i]. For 0xA89,
	 * the MEDIUM value, this gives MEDIUM=Sql|Rfc|DSR_ABAP_TRACE|AbapCondens1; bit 11 (0x800) is
	 * also set but has no name in the list. A flag of 0 gives LOW=.
	 */
	private static String decodeTraceFlag(int tf) {
		String result = "";
		for (int i = 0; i < DsrUtils.TraceFlags.TRACE_LEVELS.length; i++) {
			if (tf == DsrUtils.TraceFlags.TRACE_LEVELS[i]) {
				result += DsrUtils.TraceFlags.TRACE_LEVEL_NAMES[i] + "=";
			}
		}
		boolean first = true;
		for (int i = 0, bitmask = 1; i < DsrUtils.TraceFlags.TRACE_FLAG_NAMES.length; i++, bitmask <<= 1) {
			if ((tf & bitmask) > 0) {
				if (first) {
					first = false;
				} else {
					result += "|";
				}
				result += DsrUtils.TraceFlags.TRACE_FLAG_NAMES[i];
			}
		}
		return result;
	}

}
