/*
 * Employer holds the data for one entry in the employer list: a name, description, image URL list,
 * id, country, promoted and full flags, position types and several text terms such as contract
 * length and visa. The constructor and setters store the given references as they are, and the
 * getters return those same objects, so any list passed in stays shared with the caller.
 */
package com.example.josh.chuangxing.EmployerList;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Employer implements Parcelable {
    /**
     * The adapter checks whether this id is in the stored checkedEmployers list to decide whether
     * to show the red dot, so it must stay the same for the same employer.
     */
    private String name,description,id,country;
    /**
     * The adapter calls isEmpty on this list and uses its first entry as the row background, so it
     * must not be null for an employer that is shown.
     */
    private ArrayList<String> imageURLs;
    /**
     * These are boxed flags, and the adapter unboxes full directly in an if test, so a null full
     * throws NullPointerException when that row is bound.
     */
    private Boolean promoted,full;
    private String interviewType,contractLength,ticket,vacation,startTime,visa;
    private ArrayList<String> positionTypes;
    /**
     * Every argument is stored by reference with no checks or copies, and the argument order
     * differs from the field order: positionTypes comes before the six text terms.
     */
    public Employer(String name, String description, ArrayList<String> imageURLs, String id, String country,
                    Boolean promoted, Boolean full,
                    ArrayList<String> positionTypes,
                    String interviewType,String contractLength,String ticket,String vacation,String startTime,String visa) {
        this.name = name;
        this.description = description;
        this.imageURLs = imageURLs;
        this.id = id;
        this.country = country;
        this.promoted = promoted;
        this.full = full;
        this.positionTypes = positionTypes;
        this.interviewType = interviewType;
        this.contractLength = contractLength;
        this.ticket = ticket;
        this.vacation = vacation;
        this.startTime = startTime;
        this.visa = visa;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getImageURLs() {
        return imageURLs;
    }

    public String getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public Boolean getPromoted() {
        return promoted;
    }

    public Boolean getFull() {
        return full;
    }

    public ArrayList<String> getPositionTypes() {
        return positionTypes;
    }

    public String getInterviewType() {
        return interviewType;
    }

    public String getContractLength() {
        return contractLength;
    }

    public String getTicket() {
        return ticket;
    }

    public String getVacation() {
        return vacation;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getVisa() {
        return visa;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageURLs(ArrayList<String> imageURLs) {
        this.imageURLs = imageURLs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPromoted(Boolean promoted) {
        this.promoted = promoted;
    }

    public void setFull(Boolean full) {
        this.full = full;
    }

    public void setPositionTypes(ArrayList<String> positionTypes) {
        this.positionTypes = positionTypes;
    }

    public void setInterviewType(String interviewType) {
        this.interviewType = interviewType;
    }

    public void setContractLength(String contractLength) {
        this.contractLength = contractLength;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setVacation(String vacation) {
        this.vacation = vacation;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setVisa(String visa) {
        this.visa = visa;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
