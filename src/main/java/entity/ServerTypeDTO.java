/*
 * Holds the specs of one server type as text: name, CPU cores, memory, disk and IO rate. Every
 * field is filled through its setter, but only the four spec values have getters and can be read
 * back.
 */
package entity;

/**
 * One server type row from the readme sheet.
 */
public class ServerTypeDTO {

    private String name;

    private String cpuCore;

    private String memory;

    private String disk;

    private String IORate;

    public String getCpuCore() {
        return this.cpuCore;
    }

    public String getMemory() {
        return this.memory;
    }

    public String getDisk() {
        return this.disk;
    }

    public String getIORate() {
        return this.IORate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCpuCore(String cpuCore) {
        this.cpuCore = cpuCore;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public void setDisk(String disk) {
        this.disk = disk;
    }

    public void setIORate(String IORate) {
        this.IORate = IORate;
    }
}
