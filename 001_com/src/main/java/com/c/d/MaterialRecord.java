/*
 * Immutable row of MATERIAL_RECORD as read and written by MtlModelDao; all three fields are
 * references, so each may be null, as the columns allow.
 */
package com.c.d;

/**
 * A material that was playing when a face picture was taken; id is that picture's id, so one
 * picture has several records.
 */
public class MaterialRecord {

    private Long id;
    private String name;
    private String path;

    public MaterialRecord(Long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }
}
