package com.sap.smp.client.supportability;

/**
 * The severity of a log entry, from the most severe ({@link #FATAL}) to {@link #ALL}. A lower grade is more severe.
 */
public enum ClientLogLevel {
    /**
     * Grades must rise as severity falls. isEnabled compares grades, so reordering or renumbering
     * changes which entries pass.
     */
    FATAL(1), ERROR(2), WARNING(3), INFO(4), DEBUG(5), ALL(6);

    private final int grade;

    ClientLogLevel(final int grade) {
        this.grade = grade;
    }

    /**
     * @return The grade of this level; a lower grade is more severe.
     */
    public int getGrade() {
        return grade;
    }

    /**
     * Tells whether entries of this level are written by a logger set to the given level.
     * 
     * @param current
     *            The level a logger is set to.
     * @return true if this level is as severe as the given level or more.
     */
    public boolean isEnabled(final ClientLogLevel current) {
        // For example, WARNING (3) is enabled for a logger set to INFO (4) but DEBUG (5) is not;
        // ALL (6) lets every level through.
        return grade <= current.getGrade();
    }
}
