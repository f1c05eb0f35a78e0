package com.sap.smd.e2e.trace.passport;

public class PassportVO {

    private String  passport;
    private String  correlationId;
    private boolean shouldTrace;
    // reset by the setters to force a re-evaluation of shouldTrace
    private boolean shouldTraceEvaluated;

    public PassportVO() {
    	reset();
    }

    /**
     * @return String the encoded passport or null if no passport
     */
    public String getPassport() {
        return passport;
    }

    public void setPassport(final String passport) {
        this.passport = passport;
        shouldTraceEvaluated = false;
    }

    /**
     * @return String the XCorrelationId or null if no XCorrelationId
     */
    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(final String correlationId) {
        this.correlationId = correlationId;
        shouldTraceEvaluated = false;
    }

    /**
     * @return true if either a passport is found or the correlationId
     */
    public boolean hasTraceHeaders() {
        // An empty string still counts as a header.
        return passport != null || correlationId != null;
    }

    /**
     * shouldTrace itself is not cleared; only the evaluated flag is reset.
     */
    public void reset() {
        passport = null;
        correlationId = null;
        shouldTraceEvaluated = false;
    }

    /**
     * @return true if there is passport and the trace flag of the passport is set:<br/>
     *         Priority:<br/>
     *         - if the passport can be evaluated we do that<br/>
     *         - else we return based purely on the presence of the correlation header.
     */
    public boolean shouldTrace() {
        if (!shouldTraceEvaluated) {
            if (passport != null) {
                // When a passport is present, it alone decides and the correlation id is not
                // looked at.
                shouldTrace = DsrUtils.trcLevelIsAtLeastMedium(passport);
            }
            else {
                shouldTrace = correlationId != null;
            }
            shouldTraceEvaluated = true;
        }
        return shouldTrace;
    }

    @Override
    public String toString() {
        // The length is only a starting capacity: 20 covers the brackets and the text "null" for
        // missing values.
        final int my_l = 20;
        final int passportL;
        if (passport != null) {
            passportL = my_l + passport.length();
        } else {
            passportL = my_l;
        }
        final int correlationIdL;
        if (correlationId != null) {
            correlationIdL = passportL + correlationId.length();
        } else {
            correlationIdL = passportL;
        }
        return new StringBuffer(correlationIdL)
            .append("[").append(passport).append("]")
            .append("{").append(correlationId).append("}")
            .toString();
    }
}
