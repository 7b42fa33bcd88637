/*
 * Holds one internship listing as plain mutable fields. The list fragment builds each instance
 * from a fetched record through the constructor, filters on country, majors and lengthCategory,
 * and serializes the whole object with Gson to pass it to the detail screen. All values are text
 * except cost and the two string lists. Nothing is validated or copied on the way in or out.
 */
package com.example.josh.chuangxing.InternshipList;

import java.util.ArrayList;

public class Internship {

    /**
     * These text values are kept exactly as read from the record, so salary, lengths and start
     * time are display strings, not numbers. Gson uses field names as JSON keys, so renaming any
     * field changes the JSON passed to the detail screen.
     */
    private String name, contractLength, country, interviewType, positions, salary, workLength, startTime, live, visa, ticket, requirement, specialRequirement;
    /**
     * The only numeric field, read with getInt when the record is loaded.
     */
    private int cost;
    /**
     * Image addresses in stored order. The list adapter shows only the first entry, and an empty
     * list leaves the row's background image blank.
     */
    private ArrayList<String> imageURLs;
    /**
     * id holds the record's object id rather than a stored column. lengthCategory must equal one
     * of the fragment's fixed length-button labels exactly, or the length filter drops the item.
     */
    private String id, other, description, lengthCategory;
    /**
     * Each entry becomes a major filter button. The major filter keeps an item when this list
     * contains the selected value.
     */
    private ArrayList<String> majors;
    private String employers;

    /**
     * The arguments are positional and most share the String type, so a call that swaps two of
     * them still compiles. Keep the order in step with the call in the fragment. Both lists are
     * stored by reference, not copied.
     */
    public Internship(String name, String contractLength, String country, String interviewType, String positions, String salary, String workLength, String startTime, String live, String visa, String ticket, String requirement, String specialRequirement, int cost, ArrayList<String> imageURLs, String id, String other, String description, String lengthCategory, ArrayList<String> majors, String employers) {
        this.name = name;
        this.contractLength = contractLength;
        this.country = country;
        this.interviewType = interviewType;
        this.positions = positions;
        this.salary = salary;
        this.workLength = workLength;
        this.startTime = startTime;
        this.live = live;
        this.visa = visa;
        this.ticket = ticket;
        this.requirement = requirement;
        this.specialRequirement = specialRequirement;
        this.cost = cost;
        this.imageURLs = imageURLs;
        this.id = id;
        this.other = other;
        this.description = description;
        this.lengthCategory = lengthCategory;
        this.majors = majors;
        this.employers = employers;
    }


    public String getName() {
        return name;
    }

    public String getContractLength() {
        return contractLength;
    }

    public String getCountry() {
        return country;
    }

    public String getInterviewType() {
        return interviewType;
    }

    public String getPositions() {
        return positions;
    }

    public String getSalary() {
        return salary;
    }

    public String getWorkLength() {
        return workLength;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getLive() {
        return live;
    }

    public String getVisa() {
        return visa;
    }

    public String getTicket() {
        return ticket;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getSpecialRequirement() {
        return specialRequirement;
    }

    public int getCost() {
        return cost;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this object too.
     */
    public ArrayList<String> getImageURLs() {
        return imageURLs;
    }

    public String getId() {
        return id;
    }

    public String getOther() {
        return other;
    }

    public String getDescription() {
        return description;
    }

    public String getLengthCategory() {
        return lengthCategory;
    }

    public ArrayList<String> getMajors() {
        return majors;
    }

    public String getEmployers() {
        return employers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContractLength(String contractLength) {
        this.contractLength = contractLength;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setInterviewType(String interviewType) {
        this.interviewType = interviewType;
    }

    public void setPositions(String positions) {
        this.positions = positions;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setWorkLength(String workLength) {
        this.workLength = workLength;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public void setVisa(String visa) {
        this.visa = visa;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public void setSpecialRequirement(String specialRequirement) {
        this.specialRequirement = specialRequirement;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    /**
     * Stores the given list reference as it is, so later edits to that list show through this
     * object.
     */
    public void setImageURLs(ArrayList<String> imageURLs) {
        this.imageURLs = imageURLs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLengthCategory(String lengthCategory) {
        this.lengthCategory = lengthCategory;
    }

    public void setMajors(ArrayList<String> majors) {
        this.majors = majors;
    }

    public void setEmployers(String employers) {
        this.employers = employers;
    }
}
