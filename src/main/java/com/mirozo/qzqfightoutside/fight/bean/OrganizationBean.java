/*
 * An organization's name, description, id and domain as public fields.
 */
package com.mirozo.qzqfightoutside.fight.bean;

public class OrganizationBean {

    public String name;
    public String description;
    public int organizationId;
    public String domain;
}
