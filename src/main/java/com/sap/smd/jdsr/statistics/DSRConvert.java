package com.sap.smd.jdsr.statistics;

import com.sap.smd.jdsr.util.ConvertHelper;

/**
 * The statistics name of {@link ConvertHelper}: its big-endian int2TwoByte and int2FourByte are
 * the ones used here.
 */
public class DSRConvert extends ConvertHelper
{
}
