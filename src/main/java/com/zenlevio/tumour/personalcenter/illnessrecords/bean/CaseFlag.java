/*
 * Carries one marker reading, with read-only fields apart from value. Identity rests on the id
 * alone, so a flag can key a HashMap that groups readings of the same marker.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.bean;

import java.io.Serializable;

/**
 * A tumour marker of a case and its measured value; two flags with the same id are the same
 * marker.
 */
public class CaseFlag implements Serializable {
    private String id;
    private String name;
    private String units;
    private double value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnits() {
        return units;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Name, units and value play no part, so readings of one marker on different dates compare
        // equal. With a null id, this flag equals no other object.
        return o instanceof CaseFlag && id != null && id.equals(((CaseFlag) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals.
        return id == null ? 0 : id.hashCode();
    }
}
