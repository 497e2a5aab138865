/*
 * Pairs father and mother records, each nullable and set independently.
 */
package com.elreno.project.msign.next.core.model;

public class PersonParentsData {

    private PersonParentData father;

    private PersonParentData mother;

    public PersonParentData getFather() {
        return father;
    }

    public void setFather(PersonParentData father) {
        this.father = father;
    }

    public PersonParentData getMother() {
        return mother;
    }

    public void setMother(PersonParentData mother) {
        this.mother = mother;
    }
}
