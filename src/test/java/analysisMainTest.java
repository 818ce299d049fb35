/*
 * Builds Excel workbooks with Apache POI, in both .xlsx and .xls form, and saves each to a temp
 * directory. It runs analysisMain.main on each workbook with an output directory, then compares
 * the inventory-in-N and dbinfo.yaml text it produces with expected strings. Each workbook holds a
 * readme sheet of server type specs, a deployment sheet and a database sheet. One test calls
 * AnalysisExcelUtil.readMergeCell directly on a small sheet instead.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.AnalysisExcelUtil;

class analysisMainTest {

    private static final Object[][] DEPLOYMENT_ROWS = {
        {"nginx", "10.0.0.1", 22, "pwd1", "生产", "内存型"},
        {null, "10.0.0.2", 22, "pwd2", "生产", "计算型"},
        {null, "10.0.0.3", 22, "pwd3", "生产", "未知型"},
        {"mysql", "10.0.0.4", "2222", "pwd4", "生产", "DB型"},
        {null, "10.0.0.5", 22, "pwd5", "生产", "DB型"},
        null,
        {"nginx", "10.0.0.6", 22, "pwd6", "测试", "应用型"},
    };

    /**
     * pg has no account text, so only its heading is expected, and the two null rows leave gaps
     * that are skipped before oracle.
     */
    private static final Object[][] DB_ROWS = {
        {1, "mysql", "mysql_ip='10.0.0.4'\nmysql_port='3306'\nmysql_user='root'\nmysql_password='secret'"},
        {2, "redis", "redis_ip='10.0.0.7'\nredis_password='r'"},
        {3, "pg", null},
        null,
        null,
        {4, "oracle", "oracle_ip=10.0.0.8\noracle_port='1521'"},
    };

    @TempDir
    Path dir;

    /**
     * Writes a workbook with a readme sheet (type i has cpu i, mem 8*i, disk "<100*i>G", io 10*i),
     * a deployment sheet of the given rows and a database sheet of DB_ROWS, then runs the
     * program on it; null cells and rows are left out, and so are readme rows 2 to 9.
     */
    static Path run(Workbook workbook, Path dir, String fileName, Object[][] deploymentRows) throws IOException {
        Sheet readme = workbook.createSheet("ReadMe");
        fill(readme, 0, new Object[]{"说明"});
        // The type table starts at row 10 with its title, row 11 holds the column headers and rows
        // 12 to 17 hold the types; for i = 2, 计算型 gets cpu 2, mem 16, disk "200G" and io 20.
        fill(readme, 10, new Object[]{"服务器类型指标一览表"});
        fill(readme, 11, new Object[]{"类型", "CPU", "内存", "磁盘", "IO"});
        String[] types = {"内存型", "计算型", "大数据型", "网络型", "DB型", "应用型"};
        for (int i = 1; i <= types.length; ++i) {
            fill(readme, i + 11, new Object[]{types[i - 1], i, 8 * i, 100 * i + "G", 10 * i});
        }
        Sheet deployment = workbook.createSheet("服务器部署信息");
        fill(deployment, 0, new Object[]{"部署项", "内网IP", "ssh端口", "root密码", "所属环境", "服务器类型"});
        for (int i = 0; i < deploymentRows.length; ++i) {
            fill(deployment, i + 1, deploymentRows[i]);
        }
        Sheet db = workbook.createSheet("数据库信息");
        fill(db, 0, new Object[]{"数据库信息"});
        fill(db, 1, new Object[]{"序号", "名称", "帐号信息"});
        for (int i = 0; i < DB_ROWS.length; ++i) {
            fill(db, i + 2, DB_ROWS[i]);
        }
        Path file = dir.resolve(fileName);
        try (OutputStream out = Files.newOutputStream(file)) {
            workbook.write(out);
        }
        workbook.close();
        // Each run gets its own output directory named after the workbook file, so the xlsx and
        // xls runs in one temp directory keep separate outputs.
        Path out = Files.createDirectories(dir.resolve("out-" + fileName));
        analysisMain.main(new String[]{file.toString(), out.toString()});
        return out;
    }

    static void fill(Sheet sheet, int rowNum, Object[] values) {
        if (values == null) {
            return;
        }
        Row row = sheet.createRow(rowNum);
        for (int i = 0; i < values.length; ++i) {
            if (values[i] instanceof Number) {
                row.createCell(i).setCellValue(((Number) values[i]).doubleValue());
            } else if (values[i] != null) {
                row.createCell(i).setCellValue((String) values[i]);
            }
        }
    }

    static String read(Path file) throws IOException {
        // Each CRLF becomes "|", so a whole file fits in one string; a lone "\n" stays as it is,
        // which is how the "\n" written after each database in dbinfo.yaml appears as "|\n|".
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("\r\n", "|");
    }

    @Test
    void writesInventoryGroupsWithVarsAndRepeatedDeploymentIntoNextFile() throws IOException {
        Path out = run(new XSSFWorkbook(), dir, "book.xlsx", DEPLOYMENT_ROWS);
        assertEquals("|# nginx服务器|[nginx]|#nginx部署列表"
                + "|10.0.0.1:22 ansible_ssh_user=root ansible_ssh_pass=pwd1"
                + "|10.0.0.2:22 ansible_ssh_user=root ansible_ssh_pass=pwd2"
                + "|[nginx:vars]|server_type=compute|cpu=2|mem=16|disk=200G|io=20"
                + "||# mysql服务器|[mysql]|#mysql部署列表"
                + "|10.0.0.4:2222 ansible_ssh_user=root ansible_ssh_pass=pwd4"
                + "|10.0.0.5:22 ansible_ssh_user=root ansible_ssh_pass=pwd5"
                + "|[mysql:vars]|server_type=database|cpu=5|mem=40|disk=500G|io=50|",
                read(out.resolve("inventory-in-0")));
        // A name already used in the current file starts inventory-in-1; 应用型 is type 6, hence cpu
        // 6, mem 48, disk 600G and io 60.
        assertEquals("|# nginx服务器|[nginx]|#nginx部署列表"
                + "|10.0.0.6:22 ansible_ssh_user=root ansible_ssh_pass=pwd6"
                + "|[nginx:vars]|server_type=app|cpu=6|mem=48|disk=600G|io=60|",
                read(out.resolve("inventory-in-1")));
    }

    @Test
    void everyGroupEndsWithItsOwnVarsInItsOwnFile() throws IOException {
        Object[][] rows = {
            {"nginx", "10.0.0.1", 22, "pwd", "生产", "内存型"},
            {"mysql", "10.0.0.2", 22, "pwd", "生产", "DB型"},
            {null, "10.0.0.3", 22, "pwd", "生产", "DB型"},
            {"nginx", "10.0.0.4", 22, "pwd", "生产", "内存型"},
            {null, "10.0.0.5", 22, "pwd", "生产", "内存型"},
            {"redis", "10.0.0.6", 22, "pwd", "生产", "内存型"},
            {null, "10.0.0.7", 22, "pwd", "生产", "内存型"},
            {"nginx", "10.0.0.8", 22, "pwd", "生产", "内存型"},
            {null, "10.0.0.9", 22, "pwd", "生产", "内存型"},
        };
        Path out = run(new XSSFWorkbook(), dir, "book.xlsx", rows);
        // nginx comes back twice, so three files are expected; redis is new, so it stays in file 0
        // after mysql.
        String[] expected = {"[nginx][nginx:vars][mysql][mysql:vars][redis][redis:vars]",
            "[nginx][nginx:vars]", "[nginx][nginx:vars]"};
        for (int i = 0; i < expected.length; ++i) {
            // Only lines starting with "[" are kept, which are the group and vars headers, and
            // they are joined with no separator.
            assertEquals(expected[i], Files.readAllLines(out.resolve("inventory-in-" + i)).stream()
                    .filter(line -> line.startsWith("[")).collect(Collectors.joining()));
        }
    }

    @Test
    void xlsGivesTheSameFilesAsXlsx() throws IOException {
        Path xlsx = run(new XSSFWorkbook(), dir, "book.xlsx", DEPLOYMENT_ROWS);
        Path xls = run(new HSSFWorkbook(), dir, "book.xls", DEPLOYMENT_ROWS);
        for (String name : new String[]{"inventory-in-0", "inventory-in-1", "dbinfo.yaml"}) {
            assertEquals(read(xlsx.resolve(name)), read(xls.resolve(name)), name);
        }
    }

    @Test
    void writesDbInfoHeadingAndAccountLinesForEachDatabase() throws IOException {
        Path out = run(new XSSFWorkbook(), dir, "book.xlsx", DEPLOYMENT_ROWS);
        assertEquals("#mysql信息|mysql_ip='10.0.0.4'|mysql_port='3306'|mysql_user='root'|mysql_password='secret'|\n|"
                + "#redis信息|redis_ip='10.0.0.7'|redis_password='r'|\n|"
                + "#pg信息|\n|#oracle信息|oracle_ip=10.0.0.8|oracle_port='1521'|\n|",
                read(out.resolve("dbinfo.yaml")));
    }

    @Test
    void missingWorkbookWritesNoFile() throws IOException {
        // The output directory is the temp directory itself, so any file written, even an empty
        // one, would fail the check.
        analysisMain.main(new String[]{dir.resolve("none.xlsx").toString(), dir.toString()});
        try (var files = Files.list(dir)) {
            assertFalse(files.findAny().isPresent());
        }
    }

    @Test
    void readMergeCellTakesFirstValueAtOrBelowRow() throws IOException {
        try (Workbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            fill(sheet, 0, new Object[]{"a"});
            fill(sheet, 1, new Object[]{null, "x"});
            sheet.createRow(2).createCell(0);
            fill(sheet, 3, new Object[]{8});
            fill(sheet, 5, new Object[]{null, "y"});
            AnalysisExcelUtil util = new AnalysisExcelUtil();
            // Arguments are sheet, row, column. (1,0) skips the missing cell in row 1 and the
            // blank cell in row 2 to reach 8, shown as "8"; (2,1) passes the missing cell in row 3
            // and the absent row 4 to reach "y"; (2,2) finds nothing and gives an empty string.
            assertEquals("a", util.readMergeCell(sheet, 0, 0));
            assertEquals("8", util.readMergeCell(sheet, 1, 0));
            assertEquals("y", util.readMergeCell(sheet, 2, 1));
            assertEquals("", util.readMergeCell(sheet, 2, 2));
        }
    }
}
