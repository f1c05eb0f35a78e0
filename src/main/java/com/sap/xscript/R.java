package com.sap.xscript;

public final class R
{
    private R()
    {

    }

}
