/*
 * Holds one deployment-sheet row as strings: group name, inside IP, SSH port, root password and
 * server type. The server type is not stored as given; setServerType turns the sheet's Chinese
 * type name into an English key. That key later picks a row of the README spec table, and the spec
 * table is keyed the same way. equals, hashCode and toString all work on the five field values
 * through the getters.
 */
package entity;

public class ExcelDataDTO {

    /**
     * Null when the row's group cell is empty; such a row continues the group of the row above it.
     */
    private String deployment;

    private String insideIp;

    private String sshPort;

    private String rootPwd;

    /**
     * English key such as "compute", or null when no recognised name was ever set.
     */
    private String serverType;

    /**
     * An unrecognised or null name leaves the field as it was, which is null on a new object. For
     * example "计算型" stores "compute". The six pairs match getServerType in AnalysisExcelUtil, so
     * the key stored here finds the spec entry built from the README sheet.
     */
    public void setServerType(String serverType) {

        if ("内存型".equals(serverType)) {
            this.serverType = "memory";
        } else if ("计算型".equals(serverType)) {
            this.serverType = "compute";
        } else if ("大数据型".equals(serverType)) {
            this.serverType = "bigdata";
        } else if ("网络型".equals(serverType)) {
            this.serverType = "network";
        } else if ("DB型".equals(serverType)) {
            this.serverType = "database";
        } else if ("应用型".equals(serverType)) {
            this.serverType = "app";
        }
    }

    public String getDeployment() {
        return this.deployment;
    }

    public String getInsideIp() {
        return this.insideIp;
    }

    public String getSshPort() {
        return this.sshPort;
    }

    public String getRootPwd() {
        return this.rootPwd;
    }

    public String getServerType() {
        return this.serverType;
    }

    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }

    public void setInsideIp(String insideIp) {
        this.insideIp = insideIp;
    }

    public void setSshPort(String sshPort) {
        this.sshPort = sshPort;
    }

    public void setRootPwd(String rootPwd) {
        this.rootPwd = rootPwd;
    }

    /**
     * Two objects are equal when all five fields match, with null matching only null.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ExcelDataDTO)) {
            return false;
        } else {
            ExcelDataDTO other = (ExcelDataDTO)o;
            // Asks the other object too, so that a subclass overriding canEqual can refuse
            // equality and equals stays symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$deployment = this.getDeployment();
                Object other$deployment = other.getDeployment();
                if (this$deployment == null) {
                    if (other$deployment != null) {
                        return false;
                    }
                } else if (!this$deployment.equals(other$deployment)) {
                    return false;
                }

                Object this$insideIp = this.getInsideIp();
                Object other$insideIp = other.getInsideIp();
                if (this$insideIp == null) {
                    if (other$insideIp != null) {
                        return false;
                    }
                } else if (!this$insideIp.equals(other$insideIp)) {
                    return false;
                }

                Object this$sshPort = this.getSshPort();
                Object other$sshPort = other.getSshPort();
                if (this$sshPort == null) {
                    if (other$sshPort != null) {
                        return false;
                    }
                } else if (!this$sshPort.equals(other$sshPort)) {
                    return false;
                }

                Object this$rootPwd = this.getRootPwd();
                Object other$rootPwd = other.getRootPwd();
                if (this$rootPwd == null) {
                    if (other$rootPwd != null) {
                        return false;
                    }
                } else if (!this$rootPwd.equals(other$rootPwd)) {
                    return false;
                }

                Object this$serverType = this.getServerType();
                Object other$serverType = other.getServerType();
                if (this$serverType == null) {
                    if (other$serverType != null) {
                        return false;
                    }
                } else if (!this$serverType.equals(other$serverType)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof ExcelDataDTO;
    }

    /**
     * Each field is folded in with multiplier 59, and a null field adds 43. With all fields null
     * this gives 1244954382 (102, 6061, 357642, 21100921, then 1244954382). It uses the same
     * fields as equals, so equal objects hash alike.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $deployment = this.getDeployment();
        result = result * PRIME + ($deployment == null ? 43 : $deployment.hashCode());
        Object $insideIp = this.getInsideIp();
        result = result * PRIME + ($insideIp == null ? 43 : $insideIp.hashCode());
        Object $sshPort = this.getSshPort();
        result = result * PRIME + ($sshPort == null ? 43 : $sshPort.hashCode());
        Object $rootPwd = this.getRootPwd();
        result = result * PRIME + ($rootPwd == null ? 43 : $rootPwd.hashCode());
        Object $serverType = this.getServerType();
        result = result * PRIME + ($serverType == null ? 43 : $serverType.hashCode());
        return result;
    }

    /**
     * Prints every field, including the root password in plain text.
     */
    public String toString() {
        return "ExcelDataDTO(deployment=" + this.getDeployment() + ", insideIp=" + this.getInsideIp() + ", sshPort=" + this.getSshPort() + ", rootPwd=" + this.getRootPwd() + ", serverType=" + this.getServerType() + ")";
    }
}
