/*
 * Reads a spreadsheet and writes plain-text deployment files. readExcel opens the workbook by file
 * extension. parseExcel finds the README, deployment and database sheets by name. It stores the
 * README spec table in standDataMap and the database entries in dbInfoVOList, and returns one
 * ExcelDataDTO per usable deployment row. formatDeploymentInfo groups those rows into LinkList
 * line buffers: bracketed group headers, host lines and ":vars" blocks filled by getConfig from
 * standDataMap. writeFile then writes each buffer as inventory-in-N, and formatDbInfo writes
 * dbinfo.yaml. Data passes between these steps through instance fields, so changeToTemplateFile's
 * call order matters.
 */
package utils;

import entity.DbInfoVO;
import entity.ExcelDataDTO;
import entity.ServerDO;
import entity.ServerTypeDTO;
import entity.VoucherDO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import structure.LinkList;
import structure.Node;

public class AnalysisExcelUtil {

    private static Logger logger = Logger.getLogger(AnalysisExcelUtil.class.getName());

    private static final String XLS = "xls";

    private static final String XLSX = "xlsx";

    /**
     * One entry per named row of the database sheet; set by parseExcel and read by formatDbInfo.
     */
    private List<DbInfoVO> dbInfoVOList;

    /**
     * Header text of the deployment sheet mapped to its column index. getAimCell(Row) sets it, and
     * readDeploymentInfo and convertRowToData read it.
     */
    private Map<String, Integer> aimCell;

    private Map<String, Long> hostVoucherIdMap;

    private Map<String, Long> serverTypeIdMap;

    /**
     * English server-type key (see getServerType) mapped to its spec row from the README sheet;
     * getConfig looks types up here.
     */
    private Map<String, ServerTypeDTO> standDataMap;

    private Map<String, ServerDO> serverIpInfoMap;

    private Map<String, Long> serverEnvTypeMap;

    private Map<String, Long> voucherIdMap;

    /**
     * The order is required: readExcel fills standDataMap and dbInfoVOList as side effects,
     * getConfig in formatDeploymentInfo reads standDataMap, and formatDbInfo reads dbInfoVOList.
     * resultFileName is used as a directory. When readExcel has logged a failure, nothing is
     * written.
     */
    public void changeToTemplateFile(String srcFileName, String resultFileName) throws Exception {
        List<ExcelDataDTO> resultList = this.readExcel(srcFileName);
        if (resultList == null) {
            return;
        }
        this.formatDeploymentInfo(resultList, resultFileName);
        this.formatDbInfo(resultFileName);
    }

    /**
     * The extension match ignores case, so "XLSX" works. Any other extension returns null, and
     * parseExcel's first call on it throws, which readExcel logs before returning null.
     */
    private Workbook getWorkbook(InputStream inputStream, String fileType) throws IOException {
        Workbook workbook = null;
        if (fileType.equalsIgnoreCase(XLS)) {
            workbook = new HSSFWorkbook(inputStream);
        } else if (fileType.equalsIgnoreCase(XLSX)) {
            workbook = new XSSFWorkbook(inputStream);
        }
        return workbook;
    }

    private List<ExcelDataDTO> readExcel(String srcFileName) {
        Workbook workbook = null;
        FileInputStream inputStream = null;
        try {
            // Takes the text after the last dot. A name with no dot yields the whole name, which
            // matches neither workbook type.
            String fileType = srcFileName.substring(srcFileName.lastIndexOf(".") + 1, srcFileName.length());
            File excelFile = new File(srcFileName);
            if (!excelFile.exists()) {
                logger.warning("指定的Excel文件不存在！");
                return null;
            }

            inputStream = new FileInputStream(excelFile);
            workbook = this.getWorkbook(inputStream, fileType);
            return this.parseExcel(workbook);
        } catch (Exception e) {
            logger.warning("解析Excel失败，文件名：" + srcFileName + " 错误信息：" + e.getMessage());
            return null;
        } finally {
            // Runs after the return in try. If closing throws, this return of null replaces the
            // list that was about to be returned.
            try {
                if (null != workbook) {
                    workbook.close();
                }

                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (Exception e1) {
                logger.warning("关闭数据流出错！错误信息：" + e1.getMessage());
                return null;
            }

        }
    }

    /**
     * Sheet choice: "readme" in any case as the whole name, any name containing "部署信息", and
     * exactly "数据库信息". A later matching sheet overwrites an earlier index. A sheet that is not
     * found leaves -1, getSheetAt rejects it, and readExcel logs the failure and returns null.
     */
    private List<ExcelDataDTO> parseExcel(Workbook workbook) {
        int deployInfoSheetNum = -1;
        int readMeSheetNum = -1;
        int dbInfoSheetNum = -1;

        for(int i = 0; i < workbook.getNumberOfSheets(); ++i) {
            Sheet sheet = workbook.getSheetAt(i);
            if (sheet == null) {
                System.out.println("sheet is null");
            } else if (sheet.getSheetName().toLowerCase().equals("readme")) {
                readMeSheetNum = i;
            } else if (sheet.getSheetName().contains("部署信息")) {
                deployInfoSheetNum = i;
            } else if ("数据库信息".equals(sheet.getSheetName())) {
                dbInfoSheetNum = i;
            }
        }

        this.standDataMap = this.readReadMeInfo(workbook.getSheetAt(readMeSheetNum));
        this.dbInfoVOList = this.readDBInfoSheet(workbook.getSheetAt(dbInfoSheetNum));
        return this.readDeploymentInfo(workbook.getSheetAt(deployInfoSheetNum));
    }

    private List<ExcelDataDTO> readDeploymentInfo(Sheet sheet) {
        List<ExcelDataDTO> resultDataList = new ArrayList<>(16);
        int firstRowNum = sheet.getFirstRowNum();
        Row firstRow = sheet.getRow(firstRowNum);
        if (null == firstRow) {
            logger.warning("解析Excel失败，在第一行没有读取到任何数据！");
        }

        // Must run before the loop, because the filter and convertRowToData read aimCell. Header
        // cells must be text, since getStringCellValue is used.
        this.getAimCell(firstRow);
        int rowStart = firstRowNum + 1;
        // getLastRowNum is a zero-based inclusive index, hence the +1. For example, header row 0
        // and last row 10 scan rows 1 to 10.
        int rowEnd = sheet.getLastRowNum() + 1;

        for(int rowNum = rowStart; rowNum < rowEnd; ++rowNum) {
            Row row = sheet.getRow(rowNum);
            // A row is kept only when its cells under the five named headers exist; its group cell
            // may still be empty. A header missing from the first row makes get return null, whose
            // unboxing throws.
            if (null != row && null != row.getCell(this.aimCell.get("内网IP")) && null != row.getCell(this.aimCell.get("ssh端口")) && null != row.getCell(this.aimCell.get("root密码")) && null != row.getCell(this.aimCell.get("所属环境")) && null != row.getCell(this.aimCell.get("服务器类型"))) {
                resultDataList.add(this.convertRowToData(row));
            }
        }

        return resultDataList;
    }

    /**
     * Returns the first text found in the column from rowNum downward. This suits a merged region
     * whose value sits only in its top cell. Blank or unsupported cells convert to null and are
     * skipped, and "" comes back when nothing is found.
     */
    public String readMergeCell(Sheet sheet, int rowNum, int columnNum) {
        String result = "";
        int rowEnd = sheet.getLastRowNum() + 1;

        for(int i = rowNum; i < rowEnd; ++i) {
            Row row = sheet.getRow(i);
            if (null != row && null != this.convertCellValueToString(row.getCell(columnNum))) {
                result = this.convertCellValueToString(row.getCell(columnNum));
                break;
            }
        }

        return result;
    }

    /**
     * Row 1 holds the headers and data starts at row 2, with the name in column 1 and the account
     * text in column 2. Missing rows give null from getRow and the check skips them.
     */
    private List<DbInfoVO> readDBInfoSheet(Sheet sheet) {
        this.getAimCell(sheet.getRow(1), "帐号信息");
        List<DbInfoVO> dbInfoVOList = new ArrayList<>(16);

        // Data starts at row 2 and the bound is inclusive, because getLastRowNum is the last index
        // itself.
        for(int i = 2; i <= sheet.getLastRowNum(); ++i) {
            if (sheet.getRow(i) != null && this.convertCellValueToString(sheet.getRow(i).getCell(1)) != null) {
                this.readDBAccountInfo(this.convertCellValueToString(sheet.getRow(i).getCell(2)));
                DbInfoVO dbInfoVO = new DbInfoVO();
                dbInfoVO.setName(this.convertCellValueToString(sheet.getRow(i).getCell(1)));
                dbInfoVO.setInfo(this.convertCellValueToString(sheet.getRow(i).getCell(2)));
                dbInfoVOList.add(dbInfoVO);
            }
        }

        return dbInfoVOList;
    }

    private void readDBAccountInfo(String accountInfo) {
        if (accountInfo == null) {
            return;
        }
        String ip = null;
        String port = null;
        String user = null;
        String password = null;
        VoucherDO voucherDO = new VoucherDO();
        // The cell text is split on newlines, one key per line. The first suffix that matches
        // decides which variable a line sets; a line without a quote sets none.
        List<String> strings = Arrays.asList(accountInfo.split("\n"));

        for (String string : strings) {
            if (!string.contains("'")) {
                continue;
            }
            if (string.contains("_ip=")) {
                ip = string.substring(string.indexOf("'"), string.lastIndexOf("'"));
            } else if (string.contains("_port=")) {
                port = string.substring(string.indexOf("'"), string.lastIndexOf("'"));
            } else if (string.contains("_user=")) {
                user = string.substring(string.indexOf("'"), string.lastIndexOf("'"));
            } else if (string.contains("_password=")) {
                password = string.substring(string.indexOf("'"), string.lastIndexOf("'"));
            }

            voucherDO.setAccount(user);
            voucherDO.setPassword(password);
            voucherDO.setAccount(null);
        }

    }

    /**
     * Returns the first column whose text equals name, or -1. Only the first
     * getPhysicalNumberOfCells columns are checked, and a non-text header cell makes
     * getStringCellValue throw.
     */
    private int getAimCell(Row headerRow, String name) {
        int columnNum = -1;

        for(int column = 0, cellCount = headerRow.getPhysicalNumberOfCells(); column < cellCount; ++column) {
            if (name.equals(headerRow.getCell(column).getStringCellValue())) {
                columnNum = column;
                break;
            }
        }

        return columnNum;
    }

    /**
     * When header texts repeat, the later column wins, because put replaces the earlier index.
     */
    private void getAimCell(Row firstRow) {
        Map<String, Integer> cellMap = new HashMap<>(16);

        for(int column = 0, length = firstRow.getPhysicalNumberOfCells(); column < length; ++column) {
            cellMap.put(firstRow.getCell(column).getStringCellValue(), column);
        }

        this.aimCell = cellMap;
    }

    /**
     * Finds the first row whose column 0 reads "服务器类型指标一览表", skips the row below it, and reads the
     * next six rows as the spec table. For example, a title in row 20 reads rows 22 to 27. Without
     * the title the map stays empty, and getConfig then fails on its lookup.
     */
    private Map<String, ServerTypeDTO> readReadMeInfo(Sheet sheet) {
        Map<String, ServerTypeDTO> resultMap = new HashMap<>(16);
        int rowEnd = sheet.getLastRowNum() + 1;

        for(int i = 0; i < rowEnd; ++i) {
            if (sheet.getRow(i) != null && "服务器类型指标一览表".equals(this.convertCellValueToString(sheet.getRow(i).getCell(0)))) {
                for(int j = i + 2; j < i + 8; ++j) {
                    ServerTypeDTO serverTypeDTO = new ServerTypeDTO();
                    serverTypeDTO.setCpuCore(this.convertCellValueToString(sheet.getRow(j).getCell(1)));
                    serverTypeDTO.setMemory(this.convertCellValueToString(sheet.getRow(j).getCell(2)));
                    serverTypeDTO.setDisk(this.convertCellValueToString(sheet.getRow(j).getCell(3)));
                    serverTypeDTO.setIORate(this.convertCellValueToString(sheet.getRow(j).getCell(4)));
                    serverTypeDTO.setName(this.convertCellValueToString(sheet.getRow(j).getCell(0)));
                    // Keyed by the English name, so the keys line up with ExcelDataDTO.serverType.
                    // A name outside the six known ones is stored under null.
                    resultMap.put(this.getServerType(sheet.getRow(j).getCell(0).getStringCellValue()), serverTypeDTO);
                }
                break;
            }
        }

        return resultMap;
    }

    /**
     * Returns null for a null cell and for blank, error and other types; callers treat that null
     * as "no value".
     */
    private String convertCellValueToString(Cell cell) {
        if(cell==null){
            return null;
        }
        String returnValue = null;
        switch (cell.getCellType()) {
            case NUMERIC:   //数字
                Double doubleValue = cell.getNumericCellValue();
                // 格式化科学计数法，取整数
                DecimalFormat df = new DecimalFormat("0");
                // The "0" pattern rounds half-even to a whole number without an exponent. For
                // example 8080.0 gives "8080", 1.0E10 gives "10000000000", and 2.5 gives "2".
                returnValue = df.format(doubleValue);
                break;
            case STRING:    //字符串
                returnValue = cell.getStringCellValue();
                break;
            case BOOLEAN:   //布尔
                Boolean booleanValue = cell.getBooleanCellValue();
                returnValue = booleanValue.toString();
                break;
            case FORMULA:
                // Returns the formula text itself, not its computed result.
                returnValue = cell.getCellFormula();
                break;
            default:break;
        }
        return returnValue;
    }

    private ExcelDataDTO convertRowToData(Row row) {
        ExcelDataDTO resultData = new ExcelDataDTO();
        // The group cell is not required by the row filter, so deployment may be null;
        // formatDeploymentInfo then keeps the row in the current group.
        Cell cell = row.getCell(this.aimCell.get("部署项"));
        String deployment = this.convertCellValueToString(cell);
        resultData.setDeployment(deployment);
        cell = row.getCell(this.aimCell.get("内网IP"));
        String insideIp = this.convertCellValueToString(cell);
        resultData.setInsideIp(insideIp);
        cell = row.getCell(this.aimCell.get("ssh端口"));
        String sshPort = this.convertCellValueToString(cell);
        resultData.setSshPort(sshPort);
        cell = row.getCell(this.aimCell.get("root密码"));
        String rootPwd = this.convertCellValueToString(cell);
        resultData.setRootPwd(rootPwd);
        cell = row.getCell(this.aimCell.get("服务器类型"));
        String serverType = this.convertCellValueToString(cell);
        // Goes through the translating setter, so an unknown type leaves serverType null and the
        // row writes no host line.
        resultData.setServerType(serverType);
        return resultData;
    }

    private void formatDbInfo(String resultFileName) {
        LinkList linkList = new LinkList();

        for(int i = 0; i < this.dbInfoVOList.size(); ++i) {
            // Each entry becomes a "#<name>信息" line, followed by one line per element of its info.
            linkList.add("#" + this.dbInfoVOList.get(i).getName() + "信息");
            this.dbInfoVOList.get(i).getInfo().forEach(linkList::add);
            // Written with writeFile's own CRLF, this yields an extra line break between entries.
            linkList.add("\n");
        }

        this.writeFile(linkList, resultFileName + File.separator + "dbinfo.yaml");
    }

    /**
     * Builds one LinkList per output file. A row with a group name opens a group: a blank line, a
     * comment, "[name]" and a list comment. Hosts follow, and a "[name:vars]" block closes the
     * group with specs from getConfig. isExistDeployment decides which list a new group goes to,
     * and its indices match linkLists, since both lists grow together. strList must not be empty,
     * because the final block reads strList.get(j) with j still 0.
     */
    private void formatDeploymentInfo(List<ExcelDataDTO> strList, String resultFileName) {
        List<Map<String, Integer>> inventoryList = new ArrayList<>();
        List<LinkList> linkLists = new ArrayList<>();
        // Index of the last row that produced a host line; its server type fills the vars block
        // that closes the group.
        int j = 0;
        String deployment = "";
        String lastDeployment = "";
        LinkList lineString = new LinkList();
        linkLists.add(lineString);
        // The list that was current before the latest switch; null until the first switch.
        LinkList lastString = null;

        for(int i = 0; i < strList.size(); ++i) {
            if (strList.get(i).getDeployment() != null) {
                lastDeployment = deployment;
                deployment = strList.get(i).getDeployment();
                int position = this.isExistDeployment(inventoryList, deployment);
                // -1 opens a new list, -2 is the very first group and keeps list 0, and any other
                // value moves back to that existing list.
                if (-1 == position) {
                    Map<String, Integer> map = new HashMap<>();
                    map.put(deployment, 0);
                    inventoryList.add(map);
                    lastString = lineString;
                    lineString = new LinkList();
                    linkLists.add(lineString);
                } else if (-2 == position) {
                    Map<String, Integer> map = new HashMap<>();
                    map.put(deployment, 0);
                    inventoryList.add(map);
                } else {
                    inventoryList.get(position).put(deployment, 0);
                    lastString = lineString;
                    lineString = linkLists.get(position);
                }

                // First group: write only the header. Different list: write the header in the new
                // list and close the previous group in the list it was in. Same list: close the
                // previous group, then write the header below it.
                if (lastString == null) {
                    lineString.add("");
                    lineString.add("# " + strList.get(i).getDeployment() + "服务器");
                    lineString.add("[" + strList.get(i).getDeployment() + "]");
                    lineString.add("#" + strList.get(i).getDeployment() + "部署列表");
                } else if (lastString != lineString) {
                    lineString.add("");
                    lineString.add("# " + strList.get(i).getDeployment() + "服务器");
                    lineString.add("[" + strList.get(i).getDeployment() + "]");
                    lineString.add("#" + strList.get(i).getDeployment() + "部署列表");
                    lastString.add("[" + lastDeployment + ":vars]");
                    if (strList.get(j).getServerType() != null) {
                        lastString = this.getConfig(lastString, strList.get(j).getServerType());
                    }
                } else {
                    lineString.add("[" + lastDeployment + ":vars]");
                    if (strList.get(j).getServerType() != null) {
                        lineString = this.getConfig(lineString, strList.get(j).getServerType());
                    }

                    lineString.add("");
                    lineString.add("# " + strList.get(i).getDeployment() + "服务器");
                    lineString.add("[" + strList.get(i).getDeployment() + "]");
                    lineString.add("#" + strList.get(i).getDeployment() + "部署列表");
                }
            }

            // A row missing any of these fields writes nothing, and j keeps pointing at the last
            // complete row. Example output for port 22 and password p: "<IP>:22
            // ansible_ssh_user=root ansible_ssh_pass=p".
            if (strList.get(i).getInsideIp() != null && strList.get(i).getSshPort() != null && strList.get(i).getRootPwd() != null && strList.get(i).getServerType() != null) {
                lineString.add(strList.get(i).getInsideIp() + ":" + strList.get(i).getSshPort() + " ansible_ssh_user=root ansible_ssh_pass=" + strList.get(i).getRootPwd());
                j = i;
            }
        }

        // Closes the last open group, which is not followed by another header.
        lineString.add("[" + deployment + ":vars]");
        if (strList.get(j).getServerType() != null) {
            lineString = this.getConfig(lineString, strList.get(j).getServerType());
        }

        for(int i = 0; i < linkLists.size(); ++i) {
            // Files are named inventory-in-0, inventory-in-1 and so on inside the directory
            // resultFileName.
            this.writeFile(linkLists.get(i), resultFileName + File.separator + "inventory-in-" + i);
        }

    }

    /**
     * Returns -2 for an empty list, the index of the first map that lacks the name, or -1 when
     * every map holds it. Trace for groups A, B, A, C: A gives -2 (list 0); B gives 0, so list 0
     * now holds A and B; A gives -1 (new list 1); C gives 0, back to list 0.
     */
    private int isExistDeployment(List<Map<String, Integer>> mapList, String aimDeployment) {
        int result = -1;
        if (0 == mapList.size()) {
            return -2;
        } else {
            for(int index = 0; index < mapList.size(); ++index) {
                if (!mapList.get(index).containsKey(aimDeployment)) {
                    result = index;
                    break;
                }
            }

            return result;
        }
    }

    private void writeFile(LinkList linkList, String fileName) {
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // FileWriter truncates any existing content and uses the platform default charset for
            // the Chinese text.
            FileWriter fw = new FileWriter(fileName);
            for(Node node = linkList.getFirst(); node!=null; node=node.next){
                fw.write(node.element.toString());
                // Every element, including the last, ends with a CRLF.
                fw.write("\r\n");
                fw.flush();
            }
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends five key=value lines and returns the same list. serverType must be a key of
     * standDataMap, otherwise get returns null and the first spec call throws.
     */
    private LinkList getConfig(LinkList result, String serverType) {
        result.add("server_type=" + serverType);
        result.add("cpu=" + this.standDataMap.get(serverType).getCpuCore());
        result.add("mem=" + this.standDataMap.get(serverType).getMemory());
        result.add("disk=" + this.standDataMap.get(serverType).getDisk());
        result.add("io=" + this.standDataMap.get(serverType).getIORate());
        return result;
    }

    /**
     * Returns null for any name outside the six; the pairs match ExcelDataDTO.setServerType.
     */
    private String getServerType(String cnName) {
        String enName = null;
        if ("内存型".equals(cnName)) {
            enName = "memory";
        } else if ("计算型".equals(cnName)) {
            enName = "compute";
        } else if ("网络型".equals(cnName)) {
            enName = "network";
        } else if ("DB型".equals(cnName)) {
            enName = "database";
        } else if ("大数据型".equals(cnName)) {
            enName = "bigdata";
        } else if ("应用型".equals(cnName)) {
            enName = "app";
        }

        return enName;
    }
}
