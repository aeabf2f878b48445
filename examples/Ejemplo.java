/*
 * Runs one table through a create, three inserts, an update, a delete and two reads with the sql
 * wrapper, printing the counts and rows it returns.
 */
import VelriNix.sql;

// Ejemplo: usa VelriNix.sql contra la base que levanta scripts/with-mariadb.sh.
public class Ejemplo
{
    public static void main(String[] args)
    {
        // The connection settings come only from environment variables, and unlike the test class
        // there are no fallback values.
        sql db = new sql(System.getenv("DB_HOST"), System.getenv("DB_PORT"), System.getenv("DB_NAME"),
                System.getenv("DB_USER"), System.getenv("DB_PASSWORD"));

        db.customSQLUpdate("CREATE TABLE gente (id INT PRIMARY KEY, nombre VARCHAR(20), edad INT)");
        String[] campos = {"id", "nombre", "edad"};
        db.Insert("gente", campos, new String[]{"1", "Ana", "30"});
        db.Insert("gente", campos, new String[]{"2", "Beto", "25"});
        db.Insert("gente", campos, new String[]{"3", "Carla", "41"});
        System.out.println("Update: " + db.Update("gente", new String[]{"edad"}, new String[]{"26"}, "id = 2"));
        System.out.println("Delete: " + db.Delete("gente", "id = 3"));

        System.out.println("SELECT edad > 20:");
        // After the delete only ids 1 and 2 remain, and both are over 20, so each printed line is
        // one comma-joined row.
        for (String[] fila : db.SELECT("gente", "edad > 20"))
        {
            System.out.println("  " + String.join(", ", fila));
        }
        System.out.println("customQuery:");
        for (String[] fila : db.customQuery("SELECT nombre, edad FROM gente LIMIT 0,10"))
        {
            System.out.println("  " + String.join(", ", fila));
        }
    }
}
