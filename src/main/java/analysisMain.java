/*
 * Converts the workbook at args[0] into inventory and database text files in directory args[1],
 * printing any error.
 */
import utils.AnalysisExcelUtil;

public class analysisMain {

    public static void main(String[] args) {
        AnalysisExcelUtil readExcel = new AnalysisExcelUtil();
        try {
            readExcel.changeToTemplateFile(args[0], args[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
