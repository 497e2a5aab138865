/*
 * Holds a person's father and mother as two separate entries, and either may be null when that
 * parent is not set.
 */
package com.elreno.project.msign.next.common.local.dto;

public class PersonParentsDto {

    private PersonParentDto father;
    private PersonParentDto mother;

    public PersonParentDto getFather() {
        return father;
    }

    public void setFather(PersonParentDto father) {
        this.father = father;
    }

    public PersonParentDto getMother() {
        return mother;
    }

    public void setMother(PersonParentDto mother) {
        this.mother = mother;
    }
}
