/*
 * Integration tests for the sql wrapper against a live database. Each test rebuilds its own table
 * through the raw connection, calls one wrapper method, then checks the return value and reads the
 * rows back through that raw connection. The settings are read once from environment variables
 * with local defaults, and one connection opened before all tests is shared by every test.
 */
package VelriNix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Corre contra la base que levanta scripts/with-mariadb.sh (MariaDB en lugar de MySQL).
class sqlTest
{
    /**
     * Each setting falls back to its default when its environment variable is unset.
     */
    static String host = ajuste("DB_HOST", "127.0.0.1");
    static String port = ajuste("DB_PORT", "33306");
    static String database = ajuste("DB_NAME", "backend");
    static String user = ajuste("DB_USER", "backend");
    static String password = ajuste("DB_PASSWORD", "backend-pw");

    /**
     * Its con field is also used directly to set up and check data without going through the
     * methods under test.
     */
    static sql db;

    static String ajuste(String nombre, String porDefecto)
    {
        String valor = System.getenv(nombre);
        return valor == null ? porDefecto : valor;
    }

    @BeforeAll
    static void conectar()
    {
        db = new sql(host, port, database, user, password);
    }

    // crea la tabla con tres filas, sin pasar por los metodos que se prueban
    static void tabla(String nombre) throws SQLException
    {
        Statement st = db.con.createStatement();
        // Dropping the table first lets a test rerun on a database left from an earlier run, with
        // the same three rows every time.
        st.execute("DROP TABLE IF EXISTS " + nombre);
        st.execute("CREATE TABLE " + nombre + " (id INT PRIMARY KEY, nombre VARCHAR(20), edad INT)");
        st.execute("INSERT INTO " + nombre + " VALUES (1,'Ana',30),(2,'Beto',25),(3,'Carla',41)");
    }

    static List<String> filas(String consulta) throws SQLException
    {
        List<String> filas = new ArrayList<>();
        ResultSet rs = db.con.createStatement().executeQuery(consulta);
        while (rs.next())
        {
            // Only the first three columns are read, so this fits the three-column test tables,
            // and a SQL NULL becomes the text null.
            filas.add(rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3));
        }
        return filas;
    }

    @Test
    void conexion() throws SQLException
    {
        // Waits at most 2 seconds for the shared connection to answer.
        assertTrue(db.con.isValid(2));

        PrintStream salida = System.out;
        ByteArrayOutputStream impreso = new ByteArrayOutputStream();
        // Stdout is captured because the wrapper reports the failed login by printing it, and the
        // last assertion searches that text for the server's message.
        System.setOut(new PrintStream(impreso, true));
        try
        {
            sql mala = new sql(host, port, database, user, "clave-mala");
            assertNull(mala.conexion());
            // sin conexion, los metodos informan el error en lugar de lanzar NullPointerException
            assertEquals(-1, mala.Delete("t_delete", "id = 1"));
        }
        finally
        {
            // Restoring stdout in finally keeps later tests printing normally even if an assertion
            // above fails.
            System.setOut(salida);
        }
        assertTrue(impreso.toString().contains("Access denied"), impreso.toString());
    }

    @Test
    void insert() throws SQLException
    {
        tabla("t_insert");
        String[] campos = {"id", "nombre", "edad"};
        assertEquals(1, db.Insert("t_insert", campos, new String[]{"4", "Dora", "52"}));
        assertEquals(List.of("4,Dora,52"), filas("SELECT * FROM t_insert WHERE id = 4"));
        // Id 1 already exists, so the primary key rejects the row, Insert returns -1 and the
        // original row stays unchanged.
        assertEquals(-1, db.Insert("t_insert", campos, new String[]{"1", "Otra", "9"}));
        assertEquals(List.of("1,Ana,30"), filas("SELECT * FROM t_insert WHERE id = 1"));
    }

    @Test
    void update() throws SQLException
    {
        tabla("t_update");
        // Ids 2 and 3 match id >= 2, so the count is 2 and both rows get the same nombre and edad.
        assertEquals(2, db.Update("t_update", new String[]{"nombre", "edad"}, new String[]{"X", "7"}, "id >= 2"));
        assertEquals(List.of("1,Ana,30", "2,X,7", "3,X,7"), filas("SELECT * FROM t_update ORDER BY id"));
    }

    @Test
    void delete() throws SQLException
    {
        tabla("t_delete");
        assertEquals(1, db.Delete("t_delete", "nombre = 'Beto'"));
        assertEquals(List.of("1,Ana,30", "3,Carla,41"), filas("SELECT * FROM t_delete ORDER BY id"));
    }

    @Test
    void select() throws SQLException
    {
        tabla("t_select");
        String[] ana = {"1", "Ana", "30"};
        String[] beto = {"2", "Beto", "25"};
        String[] carla = {"3", "Carla", "41"};
        String[] campos = {"nombre", "edad"};

        assertArrayEquals(new String[][]{ana, beto, carla}, db.SELECT("t_select"));
        // With 2 as the last argument only the first two rows come back.
        assertArrayEquals(new String[][]{ana, beto}, db.SELECT("t_select", 2));
        assertArrayEquals(new String[][]{{"Ana", "30"}, {"Beto", "25"}, {"Carla", "41"}},
                db.SELECT("t_select", campos));
        // el resultado se dimensiona con el total de filas: las que sobran quedan en null
        assertArrayEquals(new String[][]{ana, carla, {null, null, null}}, db.SELECT("t_select", "edad > 28"));
        // With a limit the array holds the limit's number of rows, so one match with limit 1 gives
        // exactly one row, while below one match with limit 2 leaves one null row.
        assertArrayEquals(new String[][]{carla}, db.SELECT("t_select", "id > 2", 1));
        assertArrayEquals(new String[][]{{"Beto", "25"}, {null, null}},
                db.SELECT("t_select", campos, "edad < 28", 2));
        assertArrayEquals(new String[][]{{"Carla", "41"}, {null, null}, {null, null}},
                db.SELECT("t_select", campos, "nombre = 'Carla'"));
        // un NULL de SQL llega como null
        db.con.createStatement().execute("INSERT INTO t_select VALUES (4, NULL, 50)");
        // The table now has four rows, so the limit of 1 keeps this row from being padded with
        // nulls.
        assertArrayEquals(new String[][]{{"4", null, "50"}}, db.SELECT("t_select", "id = 4", 1));
        assertArrayEquals(new String[][]{{null, "50"}}, db.SELECT("t_select", campos, "id = 4", 1));
    }

    @Test
    void customQuery() throws SQLException
    {
        tabla("t_custom");
        // Two rows are returned but the table has three, so the third entry is null padding.
        assertArrayEquals(new String[][]{{"Beto", "2"}, {"Ana", "1"}, {null, null}},
                db.customQuery("SELECT nombre, id FROM t_custom ORDER BY edad LIMIT 0,2"));
        assertArrayEquals(new String[][]{{"Ana"}, {"Beto"}, {"Carla"}}, db.customQuery("SELECT nombre FROM t_custom"));
        assertArrayEquals(new String[][]{{"Ana"}, {null}, {null}}, db.customQuery("select nombre from t_custom where id = 1"));
        // un join puede dar mas filas que la primera tabla
        assertArrayEquals(new String[][]{{"1", "1"}, {"1", "2"}, {"1", "3"}, {"2", "2"}, {"2", "3"}, {"3", "3"}},
                db.customQuery("SELECT a.id, b.id FROM t_custom a JOIN t_custom b ON b.id >= a.id ORDER BY a.id, b.id"));
    }

    @Test
    void customSQLUpdate() throws SQLException
    {
        tabla("t_sentencia");
        // Only ids 1 and 2 match, so 2 rows change, and a statement on a missing table returns -1
        // instead of throwing.
        assertEquals(2, db.customSQLUpdate("UPDATE t_sentencia SET edad = edad + 1 WHERE id < 3"));
        assertEquals(List.of("1,Ana,31", "2,Beto,26", "3,Carla,41"), filas("SELECT * FROM t_sentencia ORDER BY id"));
        assertEquals(-1, db.customSQLUpdate("UPDATE tabla_que_no_existe SET edad = 0"));
    }
}
