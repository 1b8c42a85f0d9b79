/*
 * Stand-in for cling's PersonWithRole (cling is served by no registry): a name and its role, as a
 * track's artist.
 */
package org.fourthline.cling.support.model;

public class PersonWithRole {

    private final String name;
    private final String role;

    public PersonWithRole(String name, String role) {
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }
}
