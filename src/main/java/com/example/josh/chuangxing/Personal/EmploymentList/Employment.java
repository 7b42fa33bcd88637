package com.example.josh.chuangxing.Personal.EmploymentList;

/**
 * One entry of the user's work history. The list travels between the list and editor screens as
 * Gson JSON; the English fields come from the editor's translation step and are not stored on the
 * server.
 */
public class Employment {

    private String startTime, endTime, companyName, description, position;
    private String englishCompanyName, englishPosition, englishDescription;

    /**
     * The three English fields come last, after position. Swapping neighbouring String arguments
     * still compiles but mixes the fields up.
     */
    public Employment(String startTime, String endTime, String companyName, String description, String position, String englishCompanyName, String englishPosition, String englishDescription) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.companyName = companyName;
        this.description = description;
        this.position = position;
        this.englishCompanyName = englishCompanyName;
        this.englishPosition = englishPosition;
        this.englishDescription = englishDescription;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDescription() {
        return description;
    }

    public String getPosition() {
        return position;
    }
}
