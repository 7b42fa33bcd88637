/*
 * Holds one visa-project application as five mutable fields, set together by the constructor and
 * read or replaced one at a time through getters and setters. UploadActivity fills one from an
 * Applications record's userId, projectId, applicationStage and projectType, with the validity
 * flag fixed to true.
 */
package com.example.josh.chuangxing.Personal.Application;

public class CXApplication {

    private String userId;
    private String projectId;
    private String applicationStage;
    private String projectType;
    /**
     * A boxed Boolean, so unlike a primitive it can hold null, and getValid and setValid pass that
     * through unchanged.
     */
    private Boolean isValid;

    public CXApplication(String _userId, String _projectId, String _applicationStage, String _projectType, Boolean _isValid) {
        userId = _userId;
        projectId = _projectId;
        applicationStage = _applicationStage;
        projectType = _projectType;
        isValid = _isValid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getApplicationStage() {
        return applicationStage;
    }

    public void setApplicationStage(String applicationStage) {
        this.applicationStage = applicationStage;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public Boolean getValid() {
        return isValid;
    }

    public void setValid(Boolean valid) {
        isValid = valid;
    }


}
