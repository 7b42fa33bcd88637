package com.example.josh.chuangxing.Projects;

/**
 * Plain value object for one row of the Parse "Projects" class (a position offered by an
 * employer). It is serialized with Gson to pass to the detail screens, so the field names are the
 * JSON keys those screens receive.
 */
public class Project {

    private String type;
    /**
     * A JSON text without one of these keys leaves the int at 0. So for englishLevel, salary,
     * availablePositions and cost, 0 can also mean "not set".
     */
    private int englishLevel;
    private String description;
    private int salary;
    private String specialRequirement;
    private String position;
    private int availablePositions;
    private int cost;
    private String otherIncome;
    private String expectedIncome;
    /**
     * The objectId of the employer this project belongs to.
     */
    private String employerID;
    private String other;
    private String requirement;
    /**
     * The row's own objectId, which an application's projectId refers to.
     */
    private String objectId;

    /**
     * Parameters follow the field order, with runs of adjacent Strings and ints, so swapping two
     * of the same type still compiles. For example: new Project("餐饮", 0, null, 0, null, "厨师", 0,
     * 1000, null, null, employerId, null, null, projectId).
     */
    public Project(String type, int englishLevel, String description, int salary, String specialRequirement, String position, int availablePositions, int cost, String otherIncome, String expectedIncome, String employerID, String other, String requirement, String objectId) {
        this.type = type;
        this.englishLevel = englishLevel;
        this.description = description;
        this.salary = salary;
        this.specialRequirement = specialRequirement;
        this.position = position;
        this.availablePositions = availablePositions;
        this.cost = cost;
        this.otherIncome = otherIncome;
        this.expectedIncome = expectedIncome;
        this.employerID = employerID;
        this.other = other;
        this.requirement = requirement;
        this.objectId = objectId;
    }

    public String getType() {
        return type;
    }

    public int getEnglishLevel() {
        return englishLevel;
    }

    public String getDescription() {
        return description;
    }

    public int getSalary() {
        return salary;
    }

    public String getSpecialRequirement() {
        return specialRequirement;
    }

    public String getPosition() {
        return position;
    }

    public int getAvailablePositions() {
        return availablePositions;
    }

    public int getCost() {
        return cost;
    }

    public String getOtherIncome() {
        return otherIncome;
    }

    public String getExpectedIncome() {
        return expectedIncome;
    }

    public String getEmployerID() {
        return employerID;
    }

    public String getOther() {
        return other;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getObjectId() {
        return objectId;
    }
}
